/*
 * Holds the shared fixtures for the symetia tests: the embeddings path, three sample texts, a
 * stats file writer, an option-map builder and a check that related texts are nearer. It also
 * tests WordSymeTia with weighted centroid, greedy matching and mutual weighted centroid
 * representations. Each test builds WordSymeTia from an embeddings file, an optional word set, an
 * optional stats file and options, then compares distances. The mutual test also checks the
 * inverse covariance file written beside the embeddings and that a second instance reads it
 * instead of writing it again.
 */
package symetia;

import gate.lib.vectorutils.VectorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordSymeTiaTest {

    /**
     * The file has a header line followed by one word and six values per line, as the parsing
     * further down reads it.
     */
    static final String EMBS = "resources/tinyEmbs.txt";
    static final String POLITICS = "Obama speaks in Congress";
    static final String POLITICS2 = "congressmen speaks to congress";
    /**
     * The first two texts share a political topic; this one does not.
     */
    static final String ANIMALS = "the cat and the dog";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a corpus stats file for the words of resources/tinyEmbs.txt.
     */
    static String writeStats(File dir) throws IOException {
        // Every call writes "stats.tsv" in the given directory, replacing any earlier copy.
        File stats = new File(dir, "stats.tsv");
        Files.write(stats.toPath(), List.of("word\tidf\ttf", "obama\t2.0\t3", "speaks\t0.5\t9", "congress\t1.5\t4",
                "congressmen\t2.5\t1", "cat\t1.2\t5", "dog\t1.0\t6", "kitten\t3.0\t1"));
        return stats.getPath();
    }

    /**
     * Turns "key=value" strings into an option map and maps a bare key to "", e.g. "stat=idf"
     * gives stat→idf and "l2norm" gives l2norm→"".
     */
    static Map<String, String> options(String... keys) {
        Map<String, String> options = new HashMap<>();
        for (String key : keys) {
            String[] split = key.split("=");
            options.put(split[0], split.length > 1 ? split[1] : "");
        }
        return options;
    }

    /**
     * The related pair must be strictly nearer; the message shows both distances.
     */
    static <T extends TextRepresentation> void assertRelatedNearer(WordSymeTia<T> wst) {
        double related = wst.getDistance(POLITICS, POLITICS2);
        double unrelated = wst.getDistance(POLITICS, ANIMALS);
        Assert.assertTrue(related + " < " + unrelated, related < unrelated);
    }

    @Test
    public void weightedCentroidWithStatsFilterGzAndUniqueWords() throws Exception {
        File gz = tmp.newFile("embs.txt.gz");
        // The embeddings are rewritten gzipped so that loading from a .gz file is exercised.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(Files.readAllBytes(Paths.get(EMBS)));
        }
        // Only these words are loaded, which leaves "kitten" out.
        HashSet<String> uniqueWords = new HashSet<>(List.of("obama", "speaks", "congress", "congressmen", "cat", "dog"));
        WordSymeTia<WeightedCentroidTextRepresentation> wst = new WordSymeTia<>(gz.getPath(), uniqueWords,
                writeStats(tmp.getRoot()), options("stat=idf", "defaultWeight=1", "filterMinStat=idf", "filterMinVal=1"),
                WeightedCentroidTextRepresentation.class);
        assertRelatedNearer(wst);
        // "speaks" is filtered out by its idf and "kitten" is not loaded: both texts are empty.
        Assert.assertEquals(1.0, wst.getDistance("speaks", "obama"), 0);
        Assert.assertEquals(1.0, wst.getDistance("kitten", "cat"), 0);
        // Once "speaks" is filtered, "obama speaks" reduces to "obama", so the distance is
        // expected to be 0.
        Assert.assertEquals(0.0, wst.getDistance("obama speaks", "obama"), 1e-9);
    }

    @Test
    public void greedyMatchingAngularAndEuclideanL2norm() throws Exception {
        assertRelatedNearer(new WordSymeTia<>(EMBS, null, null, options(), GreedyMatchingTextRepresentation.class));
        WordSymeTia<GreedyMatchingTextRepresentation> wst = new WordSymeTia<>(EMBS, null, null,
                options("euclidean", "l2norm"), GreedyMatchingTextRepresentation.class);
        assertRelatedNearer(wst);
        // One word each: sqrt(1 + 1 - 2 * (1 - d)), d the euclidean distance of the unit vectors.
        VectorUtils vu = new VectorUtils();
        // The expected value depends on these arrays matching the "obama" and "cat" rows of EMBS.
        double[] obama = {2.0, 0.5, 0.3, 0.1, 0.2, 0.0};
        double[] cat = {0.1, 0.3, 0.0, 2.0, 0.6, 0.4};
        double d = vu.distEuclidean(vu.normalizeL2(obama), vu.normalizeL2(cat));
        // 1 + 1 − 2(1 − d) simplifies to 2d.
        Assert.assertEquals(Math.sqrt(2 * d), wst.getDistance("obama", "cat"), 1e-9);
    }

    @Test
    public void mutualWeightedCentroidCachesInverseCovariance() throws Exception {
        File embs = tmp.newFile("embs.txt");
        // Working on a copy in the temporary folder keeps the ".invcov" cache there.
        Files.copy(Paths.get(EMBS), embs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String stats = writeStats(tmp.getRoot());
        WordSymeTia<MutualWeightedCentroidTextRepresentation> wst = new WordSymeTia<>(embs.getPath(), null, stats,
                options("calcInvCov", "stat=idf"), MutualWeightedCentroidTextRepresentation.class);
        assertRelatedNearer(wst);
        // The cache file is named after the embeddings file plus ".invcov".
        File invcov = new File(embs.getPath() + ".invcov");
        Assert.assertTrue(invcov.isFile());
        // the cached matrix is the inverse of the embeddings' covariance
        List<String> lines = Files.readAllLines(embs.toPath());
        // The header line is skipped, and on each row the leading word token is skipped.
        double[][] data = new double[lines.size() - 1][];
        for (int i = 1; i < lines.size(); i++)
            data[i - 1] = Arrays.stream(lines.get(i).split(" ")).skip(1).mapToDouble(Double::parseDouble).toArray();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(invcov))) {
            // The cache is read as a serialized double[][]. The covariance uses the
            // non-bias-corrected form, and its product with the cached matrix must be the 6×6
            // identity within 1e-6.
            RealMatrix product = new Covariance(data, false).getCovarianceMatrix().multiply(new Array2DRowRealMatrix((double[][]) in.readObject()));
            Assert.assertEquals(0, product.subtract(MatrixUtils.createRealIdentityMatrix(6)).getNorm(), 1e-6);
        }
        // A modification time of 0 lets the later check detect any rewrite by the second instance.
        invcov.setLastModified(0);
        double plain = wst.getDistance(POLITICS, ANIMALS);

        WordSymeTia<MutualWeightedCentroidTextRepresentation> stacked = new WordSymeTia<>(embs.getPath(), null, stats,
                options("calcInvCov", "stat=idf", "stacked"), MutualWeightedCentroidTextRepresentation.class);
        // read back, not computed and written again
        Assert.assertEquals(0, invcov.lastModified());
        assertRelatedNearer(stacked);
        // The "stacked" option must change the distance for the same pair of texts.
        Assert.assertNotEquals(plain, stacked.getDistance(POLITICS, ANIMALS), 1e-9);
    }
}

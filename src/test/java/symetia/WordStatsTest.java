/*
 * Writes a gzipped table of idf and tf for five words, then checks which words
 * WordStats.filterWords keeps under minimum, maximum and ratio filters. The input repeats "a" and
 * includes a word the table lacks. The expected results keep the input order and the duplicates.
 */
package symetia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordStatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new WordStats is built for each call, so options never carry over between cases.
     */
    List<String> filter(String stats, String... options) {
        return new WordStats(WordSymeTiaTest.options(options), stats, null)
                .filterWords(List.of("a", "b", "c", "a", "d", "e", "unknown"));
    }

    @Test
    public void filterBranches() throws Exception {
        File gz = tmp.newFile("stats.tsv.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            // A header row names the columns; idf rises from 1 to 5 while tf falls from 50 to 10.
            out.write("word\tidf\ttf\na\t1\t50\nb\t2\t40\nc\t3\t30\nd\t4\t20\ne\t5\t10\n".getBytes(StandardCharsets.UTF_8));
        }
        String stats = gz.getPath();
        // "unknown" scores 0 and so falls below the minimum along with a and b.
        Assert.assertEquals(List.of("c", "d", "e"), filter(stats, "filterMinStat=idf", "filterMinVal=3"));
        // The second minimum, tf of at least 20, also drops e, whose tf is 10.
        Assert.assertEquals(List.of("c", "d"), filter(stats, "filterMinStat=idf", "filterMinVal=3", "filterMinStat2=tf", "filterMinVal2=20"));
        // A maximum idf of 2 keeps a, b and "unknown" (0), with "a" kept twice.
        Assert.assertEquals(List.of("a", "b", "a", "unknown"), filter(stats, "filterMaxStat=idf", "filterMaxVal=2"));
        // a stat that the file lacks scores the default 0.0
        Assert.assertEquals(List.of("a", "b", "c", "a", "d", "e", "unknown"), filter(stats, "filterMinStat=df", "filterMinVal=0"));
        // ratio 0.5 of n distinct words: value groups are taken until n / 2 words are kept
        Assert.assertEquals(List.of("d", "e"), filter(stats, "filterRatio=0.5", "filterRatioStat=idf", "filterMinStat=tf", "filterMinVal=1"));
        // Of six distinct words, the three with the highest idf are kept.
        Assert.assertEquals(List.of("c", "d", "e"), filter(stats, "filterRatio=0.5", "stat=idf"));
        // "filterAsc" keeps the other end instead: a, b and "unknown".
        Assert.assertEquals(List.of("a", "b", "a", "unknown"), filter(stats, "filterRatio=0.5", "filterAsc"));
        try {
            // A minimum stat given without a minimum value must be rejected with the message
            // checked below.
            filter(stats, "filterMinStat=idf");
            Assert.fail();
        } catch (RuntimeException ex) {
            Assert.assertEquals("If filterMinStat is given also need filterMinVal", ex.getMessage());
        }
    }
}

/*
 * Runs the SymeTia, EmbeddingRelatedness and CleanAndFilter programs through their main methods
 * and checks what they print or write. Where a test needs it, standard input, output and error are
 * replaced by in-memory streams. The streams saved when the instance is built are restored after
 * each test, so later tests print normally again.
 */
package symetia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are read when the instance is built, before capture or setIn replaces them; JUnit
     * builds a new instance for each test.
     */
    final InputStream in = System.in;
    final PrintStream out = System.out;
    final PrintStream err = System.err;
    final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();

    @After
    public void restore() {
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
    }

    void capture() {
        // Autoflush makes everything printed reach the buffer before it is read, and UTF-8 matches
        // the charset used to decode it.
        System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
    }

    /**
     * The label is used as a regex and must be followed by a colon and whitespace; the next run of
     * non-space characters is parsed, so "Score, directly:  0.42" gives 0.42. A missing label
     * fails the test and reports the whole output.
     */
    double score(String output, String label) {
        Matcher m = Pattern.compile(label + ":\\s+(\\S+)").matcher(output);
        Assert.assertTrue(output, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void symeTiaDemo() throws Exception {
        capture();
        SymeTia.main(new String[0]);
        String output = outBytes.toString(StandardCharsets.UTF_8);
        double direct = score(output, "Score, directly");
        // Both ways of scoring must print the identical number, hence a delta of 0.
        Assert.assertEquals(direct, score(output, "Score, reps"), 0);
        Assert.assertTrue(output, direct > 0 && direct < 1);
    }

    @Test
    public void embeddingRelatedness() throws Exception {
        File pairs = tmp.newFile("pairs.tsv");
        File result = new File(tmp.getRoot(), "out.txt");
        // Each tab-separated pair is expected to produce one output line, in the same order.
        Files.write(pairs.toPath(), List.of("congress\tcongressmen", "congress\tkitten", "cat\tdog"));
        EmbeddingRelatedness.main(new String[] {"resources/tinyEmbs.txt", pairs.getPath(), result.getPath()});
        List<String> lines = Files.readAllLines(result.toPath());
        Assert.assertEquals(3, lines.size());
        // The related pair congress–congressmen must score below congress–kitten, and cat–dog also
        // below congress–kitten, so a lower value means more related.
        Assert.assertTrue(lines.toString(), Double.parseDouble(lines.get(0)) < Double.parseDouble(lines.get(1)));
        Assert.assertTrue(lines.toString(), Double.parseDouble(lines.get(2)) < Double.parseDouble(lines.get(1)));
    }

    @Test
    public void cleanAndFilter() throws Exception {
        String stats = WordSymeTiaTest.writeStats(tmp.getRoot());
        System.setIn(new ByteArrayInputStream("1\tThe Cat and 3 dogs!\tKeep This\n2\tObama speaks in Congress\tx\n"
                .getBytes(StandardCharsets.UTF_8)));
        capture();
        // "fields=1" cleans only the zero-based column 1 and leaves the other columns as they are.
        // With the idf minimum of 1, "speaks" (0.5) is dropped, and so are "3" and "dogs", which
        // are missing from the stats file. "obama" (2.0), "congress" (1.5) and "cat" (1.2) are
        // kept.
        CleanAndFilter.main(new String[] {"fields=1", "wordstats=" + stats, "filterMinStat=idf", "filterMinVal=1", "verbose", "L=1"});
        // Carriage returns are stripped so the comparison also holds where println ends lines with
        // CRLF.
        Assert.assertEquals("1\tcat\tKeep This\n2\tobama congress\tx\n", outBytes.toString(StandardCharsets.UTF_8).replace("\r", ""));
        String log = errBytes.toString(StandardCharsets.UTF_8);
        Assert.assertTrue(log, log.contains("Cleaning fields: [1]") && log.contains("lines processed so far: 2"));
    }
}

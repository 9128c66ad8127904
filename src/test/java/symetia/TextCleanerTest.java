/*
 * Checks TextCleaner's default cleaning of one sentence, then how the stopwords, filterNumbers and
 * nolower options change the result.
 */
package symetia;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextCleanerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cleaningRules() throws Exception {
        String text = "The Cat's 3.5kg toys, and I don't care!";
        // By default the text is lowercased and split at apostrophes, dots, commas and spaces.
        // Stopwords such as "the", "and", "i", "don" and "t" are dropped, while "3" and "5kg" are
        // kept.
        Assert.assertEquals("cat s 3 5kg toys care", new TextCleaner().clean(text));
        // "stopwords=NONE" keeps every word, so only lowercasing and splitting remain.
        Assert.assertEquals("the cat s 3 5kg toys and i don t care",
                new TextCleaner(WordSymeTiaTest.options("stopwords=NONE")).clean(text));
        File stopwords = tmp.newFile("stop.txt");
        Files.write(stopwords.toPath(), List.of("cat", "toys"));
        // A stopword file replaces the default list: "cat" and "toys" go, while "the" and "and"
        // stay.
        Assert.assertEquals("the s 3 5kg and i don t care",
                new TextCleaner(WordSymeTiaTest.options("stopwords=" + stopwords.getPath())).clean(text));
        // Both "3" and "5kg" are dropped.
        Assert.assertEquals("cat s toys care", new TextCleaner(WordSymeTiaTest.options("filterNumbers")).clean(text));
        // Case is kept, yet "The" is still removed as a stopword.
        Assert.assertEquals("Cat s 3 5kg toys care", new TextCleaner(WordSymeTiaTest.options("nolower")).clean(text));
        // getTokens splits and nothing more
        Assert.assertEquals(List.of("The", "cat,", "in"), new TextCleaner().getTokens("The cat, in"));
    }
}

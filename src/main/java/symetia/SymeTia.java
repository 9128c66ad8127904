package symetia;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrServerException;

/**
 * This class gives a short demo of WordSymeTia.
 */
public class SymeTia {

    public static void main(String[] args) throws SolrServerException, IOException, FileNotFoundException, ClassNotFoundException {
        Map<String, String> options = new HashMap<>();
        // The key is present with a null value, so code that checks containsKey("stat") takes null
        // as the statistic.
        options.put("stat", null);
        Set<String> uniqueWords = new HashSet<>();
        // The relative path means the demo must run from the directory that contains resources/.
        WordSymeTia<WeightedCentroidTextRepresentation> wem = new WordSymeTia<>("resources/tinyEmbs.txt", uniqueWords, null, options, WeightedCentroidTextRepresentation.class);

        // Text data in one String
        String s1 = "Obama speaks in congress";
        String s2 = "Obama speaks to congressmen";
        System.out.println("s1=" + s1);
        System.out.println("s2=" + s2);
        // Clean text and split to tokens
        TextCleaner cleaner = new TextCleaner(options);
        String s1clean = cleaner.clean(s1);
        String s2clean = cleaner.clean(s2);
        System.out.println("s1clean=" + s1clean);
        System.out.println("s2clean=" + s2clean);

        List<String> s1tokens = cleaner.getTokens(s1clean);
        List<String> s2tokens = cleaner.getTokens(s2clean);
        System.out.println("s1tokens=" + s1tokens);
        System.out.println("s2tokens=" + s2tokens);

        // Create a representation from a list of tokens.
        TextRepresentation s1rep = wem.makeRepresentation(s1tokens);
        TextRepresentation s2rep = wem.makeRepresentation(s2tokens);

        // Get the distance of s1 and s2 directly
        double score = wem.getDistance(s1, s2);
        System.out.println("Score, directly: " + score);

        // Get the distance of s1rep and s2rep
        score = wem.getDistance(s1rep, s2rep);
        System.out.println("Score, reps:     " + score);

        // Test the time taken.
        testCleaning(cleaner, s1);
        testDistanceDirect(wem, s1, s2);
        testDistanceReps(wem, s1rep, s2rep);
    }

    /**
     * Sample the time required for cleaning. Timers like this should not be seen as very accurate.
     *
     * @param cleaner
     * @param s1
     */
    static void testCleaning(TextCleaner cleaner, String s1) {
        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            cleaner.clean(s1);
        }
        nanos = System.nanoTime() - nanos;
        // Nanoseconds divided by 1,000,000 gives milliseconds: 1,234,000,000 ns prints 1234.0.
        System.out.println("Elapsed for 10000 cleanings: " + nanos / 1000000.0);
    }

    /**
     * Measure the time taken to use the directly provided distance between two Strings.
     *
     * @param wem
     * @param s1
     * @param s2
     */
    static void testDistanceDirect(WordSymeTia wem, String s1, String s2) {
        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            wem.getDistance(s1, s2);
        }
        nanos = System.nanoTime() - nanos;
        System.out.println("Elapsed for 10000 dists direct: " + nanos / 1000000.0);
    }

    /**
     * Measure the time taken to compute distances between prebuilt representations.
     *
     * @param wem
     * @param s1r
     * @param s2r
     */
    static void testDistanceReps(WordSymeTia wem, TextRepresentation s1r, TextRepresentation s2r) {

        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            wem.getDistance(s1r, s2r);
        }
        nanos = System.nanoTime() - nanos;
        System.out.println("Elapsed for 10000 dists reps: " + nanos / 1000000.0);
    }
}

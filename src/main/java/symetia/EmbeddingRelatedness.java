/*
 * Command-line tool that loads embeddings into a WordSymeTia built on weighted centroids and reads
 * a file of tab-separated pairs. It computes getDistance for each pair and writes one distance per
 * line, in input order, to the output file. The three static helpers time 10000 repeated cleanings
 * or distance calls and print the elapsed milliseconds.
 */
package symetia;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;

public class EmbeddingRelatedness {

    public static void main(String[] args) throws SolrServerException, IOException, FileNotFoundException, ClassNotFoundException {
        Map<String, String> options = new HashMap<>();
        options.put("stat", "NONE");
        options.put("stopwords", "NONE");
        // A null value is stored because options here are read with containsKey, as with l2norm,
        // so the key's presence alone switches the setting on.
        options.put("l2norm", null);
        options.put("defaultWeight", "1.0");

        // argument 1: embeddings
        // argument 2: wordpairs file name.
        // argument 3: output file name.
        WordSymeTia<WeightedCentroidTextRepresentation> wem = new WordSymeTia<>(args[0], null, null, options, WeightedCentroidTextRepresentation.class);
        ArrayList<String> list = new ArrayList<>();
        // All lines are read into memory first, so the result array can be sized to the number of
        // pairs.
        try (BufferedReader br = new BufferedReader(new FileReader(args[1]))) {
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        }
        double[] results = new double[list.size()];
        int i = 0;

        for (String l : list) {
            // Each line must hold at least two tab-separated fields. Columns after the second are
            // ignored, and a line without a tab throws ArrayIndexOutOfBoundsException.
            String[] pair = l.split("\t");
            String s1 = pair[0];
            String s2 = pair[1];
            results[i] = wem.getDistance(s1, s2);
            i++;
        }
        FileWriter fileWriter = new FileWriter(args[2]);
        PrintWriter printWriter = new PrintWriter(fileWriter);
        for (double d : results) {
            printWriter.println(d);
        }
        // Closing the PrintWriter flushes it and closes the underlying FileWriter; without it the
        // output file may stay empty.
        printWriter.close();
    }

    static void testCleaning(TextCleaner cleaner, String s1) {
        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            cleaner.clean(s1);
        }
        nanos = System.nanoTime() - nanos;
        // Dividing nanoseconds by 1000000.0 prints milliseconds with a fraction, so 2500000 ns
        // prints 2.5.
        System.out.println("Elapsed for 10000 cleanings: " + nanos / 1000000.0);
    }

    static void testDistanceDirect(WordSymeTia wem, String s1, String s2) {
        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            wem.getDistance(s1, s2);
        }
        nanos = System.nanoTime() - nanos;
        System.out.println("Elapsed for 10000 dists direct: " + nanos / 1000000.0);
    }

    static void testDistanceReps(WordSymeTia wem, TextRepresentation s1r, TextRepresentation s2r) {

        long nanos = System.nanoTime();
        for (int i = 0; i < 10000; i++) {
            wem.getDistance(s1r, s2r);
        }
        nanos = System.nanoTime() - nanos;
        System.out.println("Elapsed for 10000 dists reps: " + nanos / 1000000.0);
    }

}

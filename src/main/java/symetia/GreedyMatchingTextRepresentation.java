/*
 * Represents a text by its words and their embeddings and compares two texts with a kernel-style
 * distance. Word counts and pairwise word similarities give each text's self-similarity and the
 * cross-similarity between the texts. These combine as the square root of innerA + innerB -
 * 2*cross. Options choose whether embeddings pass through vu.normalizeL2 and whether word
 * similarity uses vu.distEuclidean or vu.distAngular.
 */
package symetia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreedyMatchingTextRepresentation extends TextRepresentation {

    List<double[]> embeddings = new ArrayList<>();
    List<String> words = new ArrayList<>();
    WordStats ws = null;
    boolean useEuclidean = false;

    private void setFromOptions(Map<String, String> options) {
        this.options = options;
        if (options.containsKey("stat")) {
            this.stat = options.get("stat");
        }
        // The key's presence alone switches on Euclidean similarity; its value is ignored.
        if (options.containsKey("euclidean")) {
            this.useEuclidean = true;
        }
    }

    public GreedyMatchingTextRepresentation(List<double[]> embs, List<String> words, Map<String, String> options, WordStats ws) {

        this.ws = ws;
        setFromOptions(options);
        setRepresentation(embs, words);
    }

    @Override
    final public boolean setRepresentation(List<double[]> embeddings, List<String> words) {

        this.embeddings = embeddings;
        this.words = words;

        // Each embedding is replaced inside the given list itself, so the caller's list sees the
        // change.
        if (this.options.containsKey("l2norm")) {
            for (int i = 0; i < embeddings.size(); i++) {
                embeddings.set(i, vu.normalizeL2(embeddings.get(i)));
            }
        }

        return true;
    }

    @Override
    public Double distance(TextRepresentation other) {
        GreedyMatchingTextRepresentation that = (GreedyMatchingTextRepresentation) other;

        // The counts record how often each distinct word occurs. The index maps keep the position
        // of its last occurrence, and that embedding stands for every copy of the word.
        HashMap<String, Integer> count1 = new HashMap<>();
        HashMap<String, Integer> count2 = new HashMap<>();
        HashMap<String, Integer> index1 = new HashMap<>();
        HashMap<String, Integer> index2 = new HashMap<>();

        for (int i = 0; i < this.words.size(); i++) {
            String word = this.words.get(i);
            if (count1.containsKey(word)) {
                int count = count1.get(word);
                count++;
                count1.put(word, count);
            } else {
                count1.put(word, 1);
            }
            index1.put(word, i);
        }

        for (int i = 0; i < that.words.size(); i++) {
            String word = that.words.get(i);
            if (count2.containsKey(word)) {
                int count = count2.get(word);
                count++;
                count2.put(word, count);
            } else {
                count2.put(word, 1);
            }
            index2.put(word, i);
        }

        double innerA = 0;
        double innerB = 0;
        double cross = 0;

        for (String wordi : index1.keySet()) {
            for (String wordj : index1.keySet()) {
                // A word compared with itself counts as similarity 1.0 without looking at the
                // embeddings.
                double d = 1.0;
                if (!wordi.equals(wordj)) {
                    d = pointwiseSim(this.embeddings.get(index1.get(wordi)), this.embeddings.get(index1.get(wordj)));

                }
                // Each ordered pair is weighted by the product of both counts, so a word appearing
                // twice contributes 2*2=4 against itself.
                double c = d * count1.get(wordi) * count1.get(wordj);
                innerA += c;
            }
        }

        for (String wordi : index2.keySet()) {
            for (String wordj : index2.keySet()) {
                double d = 1.0;
                if (!wordi.equals(wordj)) {
                    d = pointwiseSim(that.embeddings.get(index2.get(wordi)), that.embeddings.get(index2.get(wordj)));

                }
                double c = d * count2.get(wordi) * count2.get(wordj);
                innerB += c;
            }
        }

        for (String wordi : index1.keySet()) {
            for (String wordj : index2.keySet()) {
                // Across the two texts, identical strings also get 1.0, so shared words count as
                // exact matches.
                double d = 1.0;
                if (!wordi.equals(wordj)) {
                    d = pointwiseSim(this.embeddings.get(index1.get(wordi)), that.embeddings.get(index2.get(wordj)));

                }
                double c = d * count1.get(wordi) * count2.get(wordj);
                cross += c;
            }
        }

        // Worked case: "a a" against "a" gives innerA 4, innerB 1 and cross 2, so the distance is
        // sqrt(4 + 1 - 4) = 1.
        return Math.sqrt(innerA + innerB - 2 * cross);
    }

    Double pointwiseSim(double[] x, double[] y) {
        if (useEuclidean) {
            // Similarity is one minus the chosen distance, and this is the value the pairwise sums
            // above add up.
            return 1.0 - vu.distEuclidean(x, y);
        } else {
            return 1.0 - vu.distAngular(x, y);
        }

    }

}

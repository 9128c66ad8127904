/*
 * Represents a text as a single dense vector, the weighted average of its word embeddings, and
 * compares two texts by cosine distance. Each word's weight comes from WordStats under the chosen
 * statistic. The constructor reads the options and then calls setRepresentation to build
 * centroidVector. The five-argument form falls back to a given mean vector when no words produced
 * one.
 */
package symetia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Weighted Centroid Representation containing a double[] vector
 *
 */
public class WeightedCentroidTextRepresentation extends TextRepresentation {

  //generate a weighed vector based on centroid
  double[] centroidVector = null;

  /**
   * Source of word weights; it must be non-null whenever stat is not NONE and the text has words.
   */
  private WordStats ws;

  /**
   * Passed to ws.get as the default; it comes from the defaultWeight option.
   */
  private double defaultWeight = 0;

  private boolean useWordEquality = false;

  boolean debug = false;

  double[] meanvector = null;

  private HashMap<String, Double> rememberedWords = null;

  WeightedCentroidTextRepresentation(List<double[]> embeddings, List<String> words, Map<String, String> options, WordStats ws, double[] mean) {

    this(embeddings, words, options, ws);
    this.meanvector = mean;
    // the delegated constructor ran before the mean was known
    if (centroidVector == null) {
      centroidVector = meanvector;
    }

  }

  WeightedCentroidTextRepresentation(List<double[]> embeddings, List<String> words, Map<String, String> options, WordStats ws) {

    this.ws = ws;
    this.options = options;

    if (options.containsKey("stat")) {
      stat = options.get("stat");
    }

    if (options.get("defaultWeight") != null) {
      defaultWeight = Double.parseDouble(options.get("defaultWeight"));
    }

    if (options.containsKey("wordEquality4Ratio") || options.containsKey("wordEquality4Min")) {
      useWordEquality = true;
    }

    if (options.containsKey("debug")) {
      debug = true;
    }

    setRepresentation(embeddings, words);
  }

  private WeightedCentroidTextRepresentation() {

  }

  /**
   *
   * Updates the centroidVector member for the present document based on a
   * WeightedCentroid vector
   *
   * @param words
   */
  public boolean setRepresentation(List<double[]> embeddings, List<String> words) {

    List<double[]> list = new ArrayList<>();
    List<Double> weightList = new ArrayList<>();
    HashSet<String> addedWords = new HashSet<>();

    for (int i = 0; i < words.size(); i++) {

      // With omitTF a word counts once, at its first occurrence: [a, b, a] averages two vectors.
      if (options.keySet().contains("omitTF") && addedWords.contains(words.get(i))) {
        continue;
      }

      double[] vector = embeddings.get(i);

      if (options.containsKey("l2norm")) {

        vector = vu.normalizeL2(embeddings.get(i));
      }

      double weight = 1;

      // stat defaults to idf in the base class. NONE gives every word weight 1, which makes a
      // plain mean.
      if (stat != null && !stat.equals("NONE")) {

        weight = ws.get(words.get(i), stat, defaultWeight);

      }
      list.add(vector);
      weightList.add(weight);
      addedWords.add(words.get(i));
    }
    // With no words the old centroid stays unless a mean is set, so when this is called from the
    // constructor it stays null.
    if (list.size() == 0) {
      if (meanvector != null) {
        centroidVector = meanvector;
      }
    } else {
      try {
        centroidVector = vu.average(list, weightList);
      } catch (Exception ex) {
        throw new RuntimeException("Error creating a representation for embeddings list of size " + list.size() + ", weights are " + weightList, ex);
      }
    }
    return true;
  }

  public double[] getVector() {
    return centroidVector;
  }

  @Override
  public Double distance(TextRepresentation other) {

    WeightedCentroidTextRepresentation ctr = (WeightedCentroidTextRepresentation) other;
    // A missing vector on either side gives distance 1.0.
    if (getVector() == null || ctr.getVector() == null) {
      return 1.0;
    } else if (useWordEquality) {
      throw new RuntimeException("Word equality code not yet fully implemented!!");
    } else {
      // Cosine distance: vectors pointing the same way give 0.
      return 1 - vu.simCosine(getVector(), ctr.getVector());
    }
  }
}

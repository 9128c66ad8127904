/*
 * Builds vector summaries of a text from word embeddings: a plain centroid and a centroid weighted
 * by a WordStats statistic per word. When calcInvCov is set, it also builds a centroid weighted by
 * each word's Mahalanobis and angular distance from a supplied mean vector. The weighted and
 * mean-weighted centroids are concatenated into one stacked vector. Distance compares either that
 * stack or the mean-weighted centroid with vu.distAngular.
 */
package symetia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class MutualWeightedCentroidTextRepresentation extends TextRepresentation {

    List<double[]> embeddings = new ArrayList<>();
    List<String> words = new ArrayList<>();
    WordStats ws = null;

    double[][] invCovMatrix;
    double[] meanVector;

    double[] weightedCentroid;
    double[] meanWeightedCentroid;
    double[] centroid;
    double[] stack;
    double idfSum = 0;

    boolean haveInvCov;

    public MutualWeightedCentroidTextRepresentation(List<double[]> embs, List<String> words, Map<String, String> options, WordStats ws, double[] avg, double[][] invCovMatrix) {
        this.haveInvCov = false; // False by default.
        this.ws = ws;
        this.options = options;
        if (options.containsKey("stat")) {
            this.stat = options.get("stat");
        }
        // The key's presence turns on the mean-distance weighting; the caller must then supply avg
        // and invCovMatrix in the embedding dimension.
        if (options.containsKey("calcInvCov")) {
            this.haveInvCov = true;
        }
        this.meanVector = avg;
        this.invCovMatrix = invCovMatrix;
        setRepresentation(embs, words);
    }

    // Weights each word by its statistic from WordStats and builds the centroids.
    @Override
    public boolean setRepresentation(List<double[]> embeddings, List<String> words) {
        this.embeddings = embeddings;
        this.words = words;
        // Construct weights.
        List<Double> idfList = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            // Each word's weight comes from WordStats under the configured stat, and idfSum keeps
            // the running total of these weights.
            double idf = ws.get(words.get(i), this.stat);
            idfList.add(idf);
            idfSum += idf;
        }
        centroid = vu.average(embeddings);
        weightedCentroid = vu.average(embeddings, idfList);

        if (this.haveInvCov) {
            ArrayList<Double> weightList = new ArrayList<>();
            for (int i = 0; i < embeddings.size(); i++) {
                // The weight is the product of the two distances to the mean, so words far from it
                // both in Mahalanobis terms and in angle weigh most.
                double w = distMahalanobis(embeddings.get(i), this.meanVector, this.invCovMatrix) * vu.distAngular(embeddings.get(i), this.meanVector);
                weightList.add(w);
            }

            meanWeightedCentroid = vu.average(embeddings, weightList);

        }

        vu.maxpooling(embeddings);
        // The stack holds weightedCentroid in its first half and meanWeightedCentroid in its
        // second. Filling it uses centroid.length as the offset and reads meanWeightedCentroid,
        // which is only set when calcInvCov is given.
        stack = new double[centroid.length + weightedCentroid.length];
        for (int i = 0; i < centroid.length; i++) {
            stack[i] = weightedCentroid[i];
            stack[i + centroid.length] = meanWeightedCentroid[i];
        }

        return true;
    }

    @Override
    public Double distance(TextRepresentation other) {
        MutualWeightedCentroidTextRepresentation that = (MutualWeightedCentroidTextRepresentation) other;
        double d2 = vu.distAngular(stack, that.stack);
        double d3 = vu.distAngular(meanWeightedCentroid, that.meanWeightedCentroid);

        // Both distances are computed on every call; "stacked" selects the stack distance,
        // otherwise the mean-weighted centroid distance is returned.
        if (this.options.containsKey("stacked")) {
            return d2;
        } else {
            return d3;
        }
    }

    /**
     * Return the Mahalanobis distance between vectors v1 and v2
     *
     * @param v1
     * @param v2
     * @param invCovM
     * @return 
     */
    double distMahalanobis(double[] v1, double[] v2, double[][] invCovM) {

        // Computes sqrt((v1 - v2) S (v1 - v2)) with S the inverse covariance. With S the identity,
        // v1 = (3, 4) and v2 = (0, 0) give 5, the Euclidean distance.
        RealMatrix s_1 = new Array2DRowRealMatrix(invCovM);

        RealVector a = new ArrayRealVector(v1);
        RealVector b = new ArrayRealVector(v2);

        RealVector aMinb = a.subtract(b);
        // preMultiply treats the difference as a row vector, giving (v1 - v2)^T S, which the dot
        // product with the difference then completes.
        RealVector aMinbS = s_1.preMultiply(aMinb);
        return Math.sqrt(aMinbS.dotProduct(aMinb));
    }
}

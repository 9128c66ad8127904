package gate.lib.vectorutils;

import java.util.List;

/**
 * Vector maths on dense double arrays.
 */
public class VectorUtils {

  /**
   * Tolerance for comparing doubles.
   */
  public final double EPS = 1e-9;

  public double[] add(double[] a, double[] b) {
    double[] ret = new double[a.length];
    for (int i = 0; i < a.length; i++) {
      ret[i] = a[i] + b[i];
    }
    return ret;
  }

  public double dot(double[] a, double[] b) {
    double sum = 0;
    for (int i = 0; i < a.length; i++) {
      sum += a[i] * b[i];
    }
    return sum;
  }

  public double normL2(double[] a) {
    return Math.sqrt(dot(a, a));
  }

  /**
   * Returns a new vector of unit length with the direction of a.
   */
  public double[] normalizeL2(double[] a) {
    double norm = normL2(a);
    double[] ret = new double[a.length];
    for (int i = 0; i < a.length; i++) {
      ret[i] = a[i] / norm;
    }
    return ret;
  }

  public double simCosine(double[] a, double[] b) {
    return dot(a, b) / (normL2(a) * normL2(b));
  }

  /**
   * Pearson correlation: the cosine of the two vectors after subtracting their means.
   */
  public double simCorrelation(double[] a, double[] b) {
    double meanA = 0;
    double meanB = 0;
    for (int i = 0; i < a.length; i++) {
      meanA += a[i] / a.length;
      meanB += b[i] / b.length;
    }
    double[] ca = new double[a.length];
    double[] cb = new double[b.length];
    for (int i = 0; i < a.length; i++) {
      ca[i] = a[i] - meanA;
      cb[i] = b[i] - meanB;
    }
    return simCosine(ca, cb);
  }

  public double distEuclidean(double[] a, double[] b) {
    double sum = 0;
    for (int i = 0; i < a.length; i++) {
      sum += (a[i] - b[i]) * (a[i] - b[i]);
    }
    return Math.sqrt(sum);
  }

  /**
   * The angle between a and b divided by pi, from 0 (same direction) to 1 (opposite).
   */
  public double distAngular(double[] a, double[] b) {
    double cos = Math.max(-1.0, Math.min(1.0, simCosine(a, b)));
    return Math.acos(cos) / Math.PI;
  }

  public double[] average(List<double[]> vectors) {
    double[] ret = new double[vectors.get(0).length];
    for (double[] v : vectors) {
      for (int i = 0; i < ret.length; i++) {
        ret[i] += v[i] / vectors.size();
      }
    }
    return ret;
  }

  /**
   * Weighted mean: the sum of weight times vector, divided by the sum of the weights.
   */
  public double[] average(List<double[]> vectors, List<Double> weights) {
    double[] ret = new double[vectors.get(0).length];
    double weightSum = 0;
    for (int j = 0; j < vectors.size(); j++) {
      double[] v = vectors.get(j);
      for (int i = 0; i < ret.length; i++) {
        ret[i] += weights.get(j) * v[i];
      }
      weightSum += weights.get(j);
    }
    for (int i = 0; i < ret.length; i++) {
      ret[i] /= weightSum;
    }
    return ret;
  }

  /**
   * Per-component maximum over the vectors.
   */
  public double[] maxpooling(List<double[]> vectors) {
    double[] ret = vectors.get(0).clone();
    for (double[] v : vectors) {
      for (int i = 0; i < ret.length; i++) {
        ret[i] = Math.max(ret[i], v[i]);
      }
    }
    return ret;
  }
}

/*
 * Checks VectorUtils sums, dot product, norm, cosine and correlation similarity, Euclidean
 * distance and averaging against precomputed values on small three-element vectors, using a fresh
 * instance per test.
 */
package gate.lib.vectorutils.tests;

import gate.lib.vectorutils.VectorUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestVectorUtils {
  @BeforeClass
  public static void init() {

  }
  
  /**
   * Looser tolerance for results that are irrational or rounded decimals, while exact sums use the
   * class's EPS.
   */
  double LEPS = 1e-6;
  VectorUtils vu;
  
  @Before
  public void prepare() {
    vu = new VectorUtils();
  }
  
  @Test
  public void test1() {
    double[] a = { 1, 2, 3 };
    double[] b = { 2, 1.10, 3 };
    double[] t_add = vu.add(a, b);
    Assert.assertEquals(t_add.length, a.length);
    Assert.assertEquals(3.0, t_add[0], vu.EPS);
    Assert.assertEquals(3.1, t_add[1], vu.EPS);
    Assert.assertEquals(6.0, t_add[2], vu.EPS);
    // Worked: 1*2 + 2*1.1 + 3*3 = 2 + 2.2 + 9 = 13.2.
    Assert.assertEquals(13.2, vu.dot(a, b), vu.EPS);
    // The expected value is sqrt(1 + 4 + 9) = sqrt(14).
    Assert.assertEquals(3.7416573867739413, vu.normL2(a), LEPS);
    Assert.assertEquals(0.9358642863154485, vu.simCosine(a, b), LEPS);
    double[] c = { 2.2, 0.3, 1.1 };
    Assert.assertEquals(0.6579329419976313, vu.simCosine(a, c), LEPS);
    Assert.assertEquals(-0.5765566601970549, vu.simCorrelation(a, c), LEPS);
    Assert.assertEquals(2.817800560721074, vu.distEuclidean(a, c), LEPS);
    List<double[]> vectors = new ArrayList<double[]>();
    vectors.add(a);
    vectors.add(b);
    vectors.add(c);
    double[] avg = vu.average(vectors);
    // Element-wise mean over a, b and c, e.g. (1 + 2 + 2.2) / 3 = 1.7333.
    Assert.assertEquals(1.73333333, avg[0], LEPS);
    Assert.assertEquals(1.13333333, avg[1], LEPS);
    Assert.assertEquals(2.36666667, avg[2], LEPS);
    
  }
}

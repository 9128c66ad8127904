package symetia;

import gate.lib.vectorutils.VectorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all representation types
 *
 */
public abstract class TextRepresentation {

  protected Map<String, String> options = new HashMap<String, String>();
  /**
   * A single VectorUtils instance is shared by all representations.
   */
  static VectorUtils vu = new VectorUtils();

  /**
   * This is the default weight statistic; subclasses replace it with the "stat" option when given.
   */
  protected String stat = "idf";

  public abstract boolean setRepresentation(List<double[]> embeddings, List<String> words);

  /**
   * The single dense vector of the text, or null where the representation has none.
   */
  public double[] getVector() {
    return null;
  }

  public abstract Double distance(TextRepresentation other);
}

package symetia;

import gate.lib.vectorutils.VectorUtils;

import java.util.HashMap;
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

  public abstract Double distance(TextRepresentation other);
}

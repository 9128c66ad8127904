/*
 * Bundles the test classes into one JUnit suite, which main runs through JUnitCore by its class
 * name.
 */
package gate.lib.vectorutils.tests;

import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({  TestVectorUtils.class })
public class TestsSuiteAll {
  public static void main(String args[]) {
    JUnitCore.main(TestsSuiteAll.class.getCanonicalName());
  }


}

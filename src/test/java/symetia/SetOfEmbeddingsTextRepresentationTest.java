/*
 * Starts the local earth mover's distance HTTP service once, then scores set-of-embeddings
 * representations through it. A text compared with the same words in a different order and case
 * must score 0. A related pair must lie nearer than an unrelated one, both with the default ground
 * distance and with "euclidean".
 */
package symetia;

import emd.EmdServer;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SetOfEmbeddingsTextRepresentationTest {

    @BeforeClass
    public static void startEmdService() throws Exception {
        // main returns once the server has started, and the server keeps handling requests on its
        // own thread for the remaining tests.
        EmdServer.main(new String[0]);
    }

    @Test
    public void earthMoversDistanceThroughTheService() throws Exception {
        WordSymeTia<SetOfEmbeddingsTextRepresentation> wst = new WordSymeTia<>(WordSymeTiaTest.EMBS, null, null,
                WordSymeTiaTest.options(), SetOfEmbeddingsTextRepresentation.class);
        // After cleaning, both texts hold the same three words, only in a different order.
        Assert.assertEquals(0.0, wst.getDistance("obama speaks congress", "Congress: Obama speaks"), 1e-9);
        WordSymeTiaTest.assertRelatedNearer(wst);
        WordSymeTia<SetOfEmbeddingsTextRepresentation> euclidean = new WordSymeTia<>(WordSymeTiaTest.EMBS, null, null,
                WordSymeTiaTest.options("euclidean"), SetOfEmbeddingsTextRepresentation.class);
        WordSymeTiaTest.assertRelatedNearer(euclidean);
    }
}

/*
 * Indexes six short concepts, three about politics and three about animals, into an embedded Solr
 * core before the tests and closes the core after them. The test then builds ESA representations
 * of word lists over that core. It expects two political lists to lie nearer each other than a
 * political and an animal list, and expects the "ESA" option to cap how many concepts a
 * representation keeps.
 */
package symetia;

import esa.ESA;

import java.nio.file.Paths;
import java.util.List;

import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ESATextRepresentationTest {

    static EmbeddedSolrServer solr;

    @BeforeClass
    public static void indexConcepts() throws Exception {
        // The core configuration is read from the "/solr" classpath resource, under the core name
        // "concepts".
        solr = new EmbeddedSolrServer(Paths.get(ESATextRepresentationTest.class.getResource("/solr").toURI()), "concepts");
        String[] concepts = {"congress passes a law after a vote", "the senate holds a vote on the law",
                "the president speaks to congress", "a cat is a pet", "a dog is a pet animal", "the kitten and the cat play"};
        for (int i = 0; i < concepts.length; i++) {
            SolrInputDocument doc = new SolrInputDocument();
            // Ids are stored as strings starting at 1, and ESA.getVector parses them back to
            // integers.
            doc.addField("id", Integer.toString(i + 1));
            doc.addField("text", concepts[i]);
            solr.add(doc);
        }
        // Searches only see the added documents once they are committed.
        solr.commit();
    }

    @AfterClass
    public static void close() throws Exception {
        solr.close();
    }

    @Test
    public void nearerWithinATopicAndCappedByTheESAOption() {
        ESA esa = new ESA(solr);
        ESATextRepresentation politics = new ESATextRepresentation(null, List.of("congress", "vote"), WordSymeTiaTest.options(), esa);
        ESATextRepresentation politics2 = new ESATextRepresentation(null, List.of("senate", "law"), WordSymeTiaTest.options(), esa);
        ESATextRepresentation animals = new ESATextRepresentation(null, List.of("cat", "pet"), WordSymeTiaTest.options(), esa);
        Assert.assertTrue(politics.distance(politics2) < politics.distance(animals));
        // The two lists match no common concept, so ESA.cosineSim returns 0 and the distance is
        // expected to be exactly 1.
        Assert.assertEquals(1.0, politics.distance(animals), 1e-9);
        // "cat" occurs in concepts 4 and 6 and "pet" in 4 and 5, so three distinct concepts match.
        Assert.assertEquals(3, animals.esaSparseVector.size());
        // With "ESA=2" only two of those three concepts are expected to remain.
        ESATextRepresentation capped = new ESATextRepresentation(null, List.of("cat", "pet"), WordSymeTiaTest.options("ESA=2"), esa);
        Assert.assertEquals(2, capped.esaSparseVector.size());
    }
}

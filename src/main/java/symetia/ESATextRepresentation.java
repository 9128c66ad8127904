/*
 * Turns a word list into a sparse vector from an ESA object and measures the distance between two
 * such texts as one minus their cosine similarity. The embeddings list passed in is not used.
 */
package symetia;

import esa.ESA;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServerException;

public class ESATextRepresentation extends TextRepresentation {

    HashMap<Integer, Double> esaSparseVector;
    ESA esa;
    int n = 1000;

    public ESATextRepresentation(List<double[]> embs, List<String> words, Map<String, String> options, ESA esa) {
        this.options = options;
        this.esa = esa;

        if (options.containsKey("ESA")) {
            // The "ESA" option replaces the default of 1000 that is passed with the text to
            // getVector.
            n = Integer.parseInt(options.get("ESA"));
        }
        setRepresentation(embs, words);
    }
    double[] centroidVector = null;

    @Override
    public boolean setRepresentation(List<double[]> embeddings, List<String> words) {
        // The words are joined with single spaces into one query text. At least one word is
        // needed, because words.get(0) throws on an empty list.
        String text = words.get(0);
        for (int i = 1; i < words.size(); i++) {
            text = text + " " + words.get(i);
        }
        try {
            // If getVector throws, the exception is logged and esaSparseVector keeps its earlier
            // value, while the method still returns true.
            esaSparseVector = esa.getVector(text, n);
        } catch (SolrServerException ex) {
            Logger.getLogger(ESATextRepresentation.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ESATextRepresentation.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    public double[] getVector() {
        return null;
    }

    @Override
    public Double distance(TextRepresentation other) {
        // The cast means both sides must be ESA representations; any other subclass throws
        // ClassCastException.
        ESATextRepresentation ctr = (ESATextRepresentation) other;
        return 1.0 - esa.cosineSim(esaSparseVector, ctr.esaSparseVector);
    }

}

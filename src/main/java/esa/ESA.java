package esa;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrDocument;

/**
 * Explicit semantic analysis over a Solr core whose documents are concepts, each with an integer
 * id and a text that the core searches by default.
 */
public class ESA {

  SolrClient solr;

  public ESA(SolrClient solr) {
    this.solr = solr;
  }

  /**
   * Searches the concepts with the text as the query and returns the top n as id to score.
   */
  public HashMap<Integer, Double> getVector(String text, int n) throws SolrServerException, IOException {
    SolrQuery query = new SolrQuery(text);
    query.setRows(n);
    query.setFields("id", "score");
    HashMap<Integer, Double> vector = new HashMap<>();
    for (SolrDocument doc : solr.query(query).getResults()) {
      vector.put(Integer.parseInt(doc.getFieldValue("id").toString()), ((Number) doc.getFieldValue("score")).doubleValue());
    }
    return vector;
  }

  /**
   * Cosine of two sparse vectors; 0 where they share no concept.
   */
  public double cosineSim(HashMap<Integer, Double> a, HashMap<Integer, Double> b) {
    double dot = 0;
    for (Map.Entry<Integer, Double> e : a.entrySet()) {
      if (b.containsKey(e.getKey())) {
        dot += e.getValue() * b.get(e.getKey());
      }
    }
    if (dot == 0) {
      return 0;
    }
    return dot / (norm(a) * norm(b));
  }

  private double norm(HashMap<Integer, Double> v) {
    double sum = 0;
    for (double x : v.values()) {
      sum += x * x;
    }
    return Math.sqrt(sum);
  }
}

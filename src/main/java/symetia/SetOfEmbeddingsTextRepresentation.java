/*
 * Measures how far apart two texts are, each held as a list of words with one embedding per word.
 * The constructor checks that the two lists line up and stores the options, and setRepresentation
 * may then L2-normalize each vector. distance puts the words of both texts into one vocabulary and
 * turns their counts into relative frequencies. It then fills a pairwise cost matrix from angular
 * or Euclidean vector distances and hands all three to specialCall, which posts them as JSON to a
 * local HTTP service and returns the number in its reply.
 */
package symetia;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SetOfEmbeddingsTextRepresentation extends TextRepresentation {

  /**
   * Parallel to words: the embedding at index i belongs to the word at index i.
   */
  List<double[]> embeddings = new ArrayList<double[]>();
  List<String> words = new ArrayList<String>();
  WordStats ws = null;

  public SetOfEmbeddingsTextRepresentation(List<double[]> embs, List<String> words, Map<String, String> options, WordStats ws) {

    this.words = words;
    this.embeddings = embs;

    if (words.size() != embeddings.size()) {
      throw new RuntimeException("ERROR creating SetOfEmbeddingsTextRepresentation: nwords=" + words.size() + ", nembeddings=" + embeddings.size());
    }

    this.ws = ws;
    this.options = options;
    if (options.containsKey("stat")) {
      stat = options.get("stat");
    }

    setRepresentation(embeddings, words);
  }

  /**
   * Replaces both lists after the same size check. With the l2norm option each vector is swapped
   * for its normalized form through list.set, so the caller's list itself is changed, because it
   * is stored without a copy.
   */
  public boolean setRepresentation(List<double[]> embeddings, List<String> words) {

    if (words.size() != embeddings.size()) {
      throw new RuntimeException("ERROR: nwords=" + words.size() + ", nembeddings=" + embeddings.size());
    }
    this.embeddings = embeddings;
    this.words = words;

    if (options.containsKey("l2norm")) {
      for (int i = 0; i < this.embeddings.size(); i++) {
        double[] vector = vu.normalizeL2(this.embeddings.get(i));
        this.embeddings.set(i, vector);
      }
    }

    return true;
  }

  @Override
  public Double distance(TextRepresentation other) {

    // The other representation must be of this same class, or the cast throws ClassCastException.
    SetOfEmbeddingsTextRepresentation that = (SetOfEmbeddingsTextRepresentation) other;

    //normalize words with frequency
    HashMap<String, Integer> count1 = new HashMap<String, Integer>();
    HashMap<String, Integer> count2 = new HashMap<String, Integer>();

    ArrayList<String> allWords = new ArrayList<String>();
    HashMap<String, Integer> indexAll = new HashMap<String, Integer>();

    HashMap<String, Integer> index1 = new HashMap<String, Integer>();
    HashMap<String, Integer> index2 = new HashMap<String, Integer>();

    ArrayList<Double> v1 = new ArrayList<Double>();
    ArrayList<Double> v2 = new ArrayList<Double>();

    // If either text has no words, the distance is 1.0 and no matrix is built.
    if (!words.isEmpty() && !that.words.isEmpty()) {
      for (int i = 0; i < words.size(); i++) {
        String word = words.get(i);

        if (count1.containsKey(word)) {

          int count = count1.get(word);
          count++;
          count1.put(word, count);
        } else {
          count1.put(word, 1);
        }

        // allWords gathers distinct words in first-seen order, the first text's words first and
        // then the second text's new ones. indexAll gives each word its row and column.
        if (!indexAll.containsKey(word)) {
          allWords.add(word);
          indexAll.put(word, allWords.size() - 1);
        }

        // For a repeated word the last position wins, so the embedding of its last occurrence
        // stands for the word.
        index1.put(word, i);
      }

      for (int i = 0; i < that.words.size(); i++) {
        String word = that.words.get(i);

        if (count2.containsKey(word)) {

          int count = count2.get(word);
          count++;
          count2.put(word, count);
        } else {
          count2.put(word, 1);
        }

        if (!indexAll.containsKey(word)) {
          allWords.add(word);
          indexAll.put(word, allWords.size() - 1);
        }

        index2.put(word, i);
      }

      // Example: text1 [cat, cat, dog] and text2 [dog, fish] give allWords [cat, dog, fish], v1
      // [2/3, 1/3, 0] and v2 [0, 1/2, 1/2]; each weight vector sums to 1.
      double[][] costMatrix = new double[allWords.size()][allWords.size()];
      for (int i = 0; i < allWords.size(); i++) {
        if (count1.containsKey(allWords.get(i))) {
          v1.add(count1.get(allWords.get(i)) / (double) words.size());
        } else {
          v1.add(0.0);
        }

        if (count2.containsKey(allWords.get(i))) {
          v2.add(count2.get(allWords.get(i)) / (double) that.words.size());
        } else {
          v2.add(0.0);
        }
      }

      for (int i = 0; i < allWords.size(); i++) {
        String wordi = allWords.get(i);

        for (int j = 0; j < allWords.size(); j++) {
          String wordj = allWords.get(j);

          // The diagonal stays 0.
          if (j != i) {
            // A cell already filled by the mirrored assignment below is skipped.
            if (costMatrix[j][i] == 0) {

              // Only pairs with word i from the first text and word j from the second get a
              // distance, which is written to both cells. With cat at column 0 and fish at column
              // 2, this fills [0][2] and [2][0]. Off-diagonal cells with no such pairing keep 0.
              if (index1.containsKey(wordi) && index2.containsKey(wordj)) {
                int indexI = index1.get(wordi);
                int indexJ = index2.get(wordj);

                // The euclidean option picks Euclidean distance; otherwise angular distance is
                // used.
                if (options.containsKey("euclidean")) {
                  double d = 1;
                  try {
                    double[] emb1 = this.embeddings.get(indexI);
                    double[] emb2 = that.embeddings.get(indexJ);
                    d = euclideanDistance(emb1, emb2);
                  } catch (Exception ex) {
                    System.err.print("ERROR, indexI=" + indexI + ", indexJ=" + indexJ + ", embeddings=" + embeddings + ", words=" + words);
                    throw new RuntimeException("Rethrowing exception", ex);
                  }
                  costMatrix[i][j] = d;
                  costMatrix[j][i] = costMatrix[i][j];
                } else {
                  double d = 1;
                  try {
                    double[] emb1 = embeddings.get(indexI);
                    double[] emb2 = that.embeddings.get(indexJ);
                    d = angularDistance(emb1, emb2);
                  } catch (Exception ex) {
                    System.err.print("ERROR, indexI=" + indexI + ", indexJ=" + indexJ + ", nembeddings1=" + embeddings.size() + ", words1=" + words + ", nembeddings2=" + that.embeddings.size() + ", words2=" + that.words);
                    throw new RuntimeException("Rethrowing exception", ex);
                  }
                  costMatrix[i][j] = d;
                  costMatrix[j][i] = costMatrix[i][j];
                }
              }
            }
          }
        }
      }

      try {
        // An IOException from the service is logged, and the method then returns null.
        return specialCall(costMatrix, v1, v2);
      } catch (IOException ex) {
        Logger.getLogger(SetOfEmbeddingsTextRepresentation.class.getName()).log(Level.SEVERE, null, ex);
      }
    } else {
      return 1.0;
    }
    return null;
  }

  Double angularDistance(double[] x, double[] y) {

    return vu.distAngular(x, y);
  }

  Double euclideanDistance(double[] x, double[] y) {
    return vu.distEuclidean(x, y);
  }

  /**
   * Serializes v1, v2 and the matrix as one JSON object under the keys v1, v2 and m, and POSTs it.
   * It reads the whole reply and returns its result entry, or null if that key is absent.
   * Connection or HTTP failures surface as IOException.
   */
  public Double specialCall(double[][] costMatrix, ArrayList<Double> v1, ArrayList<Double> v2) throws IOException {

    ObjectMapper mapper = new ObjectMapper();
    //Jackson's HashMap to Json string
    HashMap<String, Object> object = new HashMap<String, Object>();
    object.put("v1", v1);
    object.put("v2", v2);
    object.put("m", costMatrix);
    String json = mapper.writeValueAsString(object);

    String url = "http://localhost:33222/emd";
    URL obj = new URL(url);
    HttpURLConnection con = (HttpURLConnection) obj.openConnection();

    //add request header 
    con.setRequestMethod("POST");
    con.addRequestProperty("content-type", "application/json");

    // Send post request 
    con.setDoOutput(true);
    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
    wr.writeBytes(json);
    wr.flush();
    wr.close();

    BufferedReader in = new BufferedReader(
            new InputStreamReader(con.getInputStream()));
    String inputLine;
    StringBuffer response = new StringBuffer();

    // Lines are joined without separators, which is enough for a JSON body.
    while ((inputLine = in.readLine()) != null) {
      response.append(inputLine);
    }
    in.close();

    //parse json
    byte[] mapData = response.toString().getBytes();
    Map<String, Double> myMap = mapper.readValue(mapData, HashMap.class);

    //Pick up values.
    return myMap.get("result");
  }

}

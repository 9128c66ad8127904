/*
 * Turns texts into embedding-based representations and measures distances between them. The
 * constructor loads word vectors from a text embeddings file and keeps their mean over all lines.
 * When calcInvCov is set it also keeps an inverse covariance matrix, and it can load WordStats for
 * the same words. makeRepresentation cleans and tokenizes text, optionally filters tokens by word
 * statistics, drops tokens without a vector, and builds the representation class given at
 * construction from the vectors, tokens, options and stats. getDistance builds two representations
 * and delegates to their distance method.
 */
package symetia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

public class WordSymeTia<T extends TextRepresentation> {

    /**
     * Holds only words in uniqueWords, unless that set is null or empty, in which case every word
     * is kept.
     */
    private HashMap<String, double[]> wordEmbeddings = new HashMap<String, double[]>();
    /**
     * Stays null unless calcInvCov is set; only the mutual weighted centroid representation
     * receives it.
     */
    private double[][] invCovMatrix;
    private TextCleaner cleaner;
    /**
     * Selects which representation makeRepresentation builds; it is compared by identity against
     * four known classes.
     */
    private final Class<T> typeParameterClass;
    private WordStats ws = null;
    
    private Map<String, String> options;
    /**
     * Mean over every vector line in the embeddings file, including words that were not kept.
     */
    private double[] mean = null;
    
    private boolean debug = false;
    private boolean verbose = false;
    private boolean doFiltering = false;
    private boolean doCleaning = true;
    private boolean calcInvCov = false;

    public WordSymeTia(String embeddingsFilePath,
                                 Set<String> uniqueWords,
                                 String corpusStatFile,
                                 Map<String, String> options, Class<T> typeParameterClass) 
        throws IOException, FileNotFoundException, ClassNotFoundException
    {
        this.options = options;
        cleaner = new TextCleaner(options);
        if (options.containsKey("verbose"))
            verbose = true;
        if (options.containsKey("debug")) {
            verbose = true;
            debug = true;
        }
        if (options.containsKey("nocleaning"))
            doCleaning = false;
        if (options.containsKey("calcInvCov"))
            calcInvCov = true;

        // Any option whose key starts with filter turns on WordStats filtering, matching the
        // filter-prefixed keys that filterWords reads.
        for (String option : options.keySet()) {
            if (option.startsWith("filter")) {
                doFiltering = true;
                break;
            }
        }

        // The flags above must be set first, since loadEmbeddings reads verbose, debug and
        // calcInvCov.
        mean = loadEmbeddings(embeddingsFilePath, uniqueWords, true);
        this.typeParameterClass = typeParameterClass;

        // Without a stats file, ws stays null: representations get null stats and no filtering
        // happens even if filter options are present.
        if (corpusStatFile != null)
            ws = new WordStats(options, corpusStatFile, uniqueWords);
    }

    public TextRepresentation makeRepresentation(String text) {
        List<String> tokens = null;
        // nocleaning skips clean but still splits the raw text with the cleaner's tokenizer.
        if (doCleaning) {
            tokens = cleaner.getTokens(cleaner.clean(text));
        } else {
            // use simple tokenizing
            tokens = cleaner.getTokens(text);
        }

        if (ws != null && doFiltering)
            tokens = ws.filterWords(tokens);
        return makeRepresentation(tokens);
    }

    /**
     * Tokens without a vector are dropped from both lists in the same order, so embs[i] stays the
     * vector of tokens[i]; the size check guards that pairing. A class outside the four below
     * leaves tr null.
     */
    public TextRepresentation makeRepresentation(List<String> tokens) {    
        TextRepresentation tr = null;
        List<double[]> embs = tokens2embeddings(tokens);
        
        tokens = filterByEmbeddings(tokens);
        
        if (tokens.size() != embs.size()) {
            System.err.println("ERROR: not as many tokens as embeddings! total embs=" + wordEmbeddings.size());
            throw new RuntimeException("ERROR: ntokens=" + tokens.size() + ", nembeddings=" + embs.size());
        }
        
        // Only the mutual variant also takes the mean vector and the inverse covariance matrix.
        if (typeParameterClass == WeightedCentroidTextRepresentation.class)
            tr = new WeightedCentroidTextRepresentation(embs, tokens, options, ws);
        else if (typeParameterClass == SetOfEmbeddingsTextRepresentation.class)
            tr = new SetOfEmbeddingsTextRepresentation(embs, tokens, options, ws);
        else if (typeParameterClass == GreedyMatchingTextRepresentation.class)
            tr = new GreedyMatchingTextRepresentation(embs, tokens, options, ws);
        else if (typeParameterClass == MutualWeightedCentroidTextRepresentation.class)
            tr = new MutualWeightedCentroidTextRepresentation(embs, tokens, options, ws, mean, invCovMatrix);
        return tr;
    }

    /**
     * Each call rebuilds both representations from raw text; the overload below reuses ones
     * already built.
     */
    public double getDistance(String text1, String text2) {
        TextRepresentation rep1 = makeRepresentation(text1);
        TextRepresentation rep2 = makeRepresentation(text2);
        return rep1.distance(rep2);
    }

    public double getDistance(TextRepresentation rep1, TextRepresentation rep2) {
        return rep1.distance(rep2);
    }

    /**
     * Unknown tokens are skipped, so the list can be shorter than the input; the arrays added are
     * the ones held in the map, not copies.
     */
    public List<double[]> tokens2embeddings(String[] tokens) {
        ArrayList<double[]> embs = new ArrayList<double[]>();
        for (String token : tokens) {
            if (wordEmbeddings.containsKey(token))
                embs.add(wordEmbeddings.get(token));
        }
        return embs;
    }

    /**
     * Same lookup as the array overload; it keeps token order and repeats.
     */
    public List<double[]> tokens2embeddings(List<String> tokens) {
        ArrayList<double[]> embs = new ArrayList<double[]>();
        for (String token : tokens) {
            if (wordEmbeddings.containsKey(token))
                embs.add(wordEmbeddings.get(token));
        }
        return embs;
    }

    public List<String> filterByEmbeddings(List<String> tokens) {
        ArrayList<String> ret = new ArrayList<String>();
        for (String token : tokens) {
            if (wordEmbeddings.containsKey(token))
                ret.add(token);
        }
        return ret;        
    }

    /**
     * Only tokenizes: unlike makeRepresentation it never cleans, whatever nocleaning says.
     */
    public List<String> tokenise(String text) {
        return cleaner.getTokens(text);
    }

    public List<String> filterByEmbeddings(String[] tokens) {
        ArrayList<String> ret = new ArrayList<String>();
        for (String token : tokens) {
            if (wordEmbeddings.containsKey(token))
                ret.add(token);
        }
        return ret;        
    }
    
    /**
     * The header line is space-separated with the dimension in its second field; each later line
     * is a word followed by its values. Only kept words go into wordEmbeddings, but the mean is
     * built from every vector line.
     */
    private double[] loadEmbeddings(String filePath, Set<String> uniqueWords, boolean getMeanVector)
        throws FileNotFoundException, IOException, ClassNotFoundException
    {
        boolean isFirst = true;
        int dimension = -1;
        int count = 0;
        double[] mean = null;
        boolean loadAll = (uniqueWords == null || uniqueWords.isEmpty());
        if (verbose)
            System.err.println("Loading embeddings from " + filePath + ", loadAll=" + loadAll + ", getMeanVector=" + getMeanVector);
        
        try (InputStream fileInputStream = new FileInputStream(filePath);
             InputStream wrapperStream = filePath.endsWith(".gz") ? new GZIPInputStream(fileInputStream) : fileInputStream;
             BufferedReader br = new BufferedReader(new InputStreamReader(wrapperStream, "UTF-8"));
        ) {
            String line;
            while ((line = br.readLine()) != null) {
                if (isFirst) {
                    String[] split = line.split(" ");
                    dimension = Integer.parseInt(split[1]);
                    mean = new double[dimension];
                    // Printed whether or not verbose is set.
                    System.err.println("Embeddings dimensions: " + dimension);
                    isFirst = false;
                }
                else {
                    if (count % 100000 == 0 && verbose)
                        System.err.println("Embeddings lines: " + count);
                    String[] split = line.split(" ");
                    // A fresh array is made for each line; for a word that is not kept it is
                    // simply discarded.
                    double[] v = new double[dimension];
                    String word = split[0];
                    if (loadAll || uniqueWords.contains(word)) {
                        for (int i = 1; i < split.length; i++)
                            v[i-1] = Double.parseDouble(split[i]);
                        wordEmbeddings.put(word, v);
                    }
                    
                    // Summed for every line, kept or not, so the mean describes the whole file.
                    for (int i = 1; i < split.length; i++)
                        mean[i-1] += Double.parseDouble(split[i]);

                    count++;
                }
            }
        }
        if (verbose)
            System.err.println("Embeddings loaded, lines=" + count + ", loaded=" + wordEmbeddings.size());
        
        // compute mean
        for (int i = 0; i < dimension; i++)
            mean[i] /= count;
        // With no vector lines, count is 0 and each mean entry becomes 0/0, NaN; with an entirely
        // empty file, mean is still null and is returned as is.
        if (debug) {
            System.err.println("Mean vector is " + Arrays.toString(mean));
        }
        
        // Needs the finished mean, so it can only run after the division above.
        if (calcInvCov) {
            getInvCovMatrix(filePath, mean);
        }
        
        return mean;
    }

    /**
     * Results are cached beside the embeddings file as filePath plus .invcov, written with Java
     * serialization. An existing cache is loaded and returned without rereading the embeddings.
     */
    private void getInvCovMatrix(String filePath, double[] mean) throws FileNotFoundException, IOException, ClassNotFoundException {
        // does such a file exist?
        File invCovFile = new File(filePath + ".invcov");
        if (invCovFile.exists() && !invCovFile.isDirectory()) {
            // read its data into the matrix
            FileInputStream fin = new FileInputStream(invCovFile);
            ObjectInputStream ois = new ObjectInputStream(fin);
            invCovMatrix = (double[][])ois.readObject();
            ois.close();
            if (verbose)
                System.err.println("Inverted covariance matrix loaded from file: " + invCovFile.getPath());
            return;
        }
        
        boolean isFirst = true;
        int dimension = -1;
        int count = 0;
        // Accumulates the sum of v times v-transpose over every vector line, not just kept words,
        // matching the lines behind mean.
        double S[][] = null;
        // compute covariance matrix
        try (InputStream fileInputStream = new FileInputStream(filePath);
             InputStream wrapperStream = filePath.endsWith(".gz") ? new GZIPInputStream(fileInputStream) : fileInputStream;
             BufferedReader br = new BufferedReader(new InputStreamReader(wrapperStream, "UTF-8"));
        ) {
            String line;
            if (verbose)
                System.err.println("Calculating covariance matrix and its inverse.");
            while ((line = br.readLine()) != null) {
                if (isFirst) {
                    String[] split = line.split(" ");
                    dimension = Integer.parseInt(split[1]);
                    S = new double[dimension][dimension];
                    isFirst = false;
                } else {
                    String[] split = line.split(" ");
                    double[] v = new double[dimension];
                    for (int i = 1; i < split.length; i++)
                        v[i-1] = Double.parseDouble(split[i]);

                    for (int i = 0; i < v.length; i++) {
                        for (int j = 0; j < v.length; j++) {
                            // Only pairs with j at least i are visited, and each product is
                            // written to both S[i][j] and S[j][i] to keep the matrix symmetric.
                            if (j<i) {
                                continue;
                            }
                            S[i][j] += v[i]*v[j];
                            if (i != j)
                                S[j][i] += v[i]*v[j];
                        }
                    }
                    count++;
                }
            }
        }
        
        // For example, vectors (1,0) and (3,2) give mean (2,1) and summed S[0][0] = 1 + 9 = 10, so
        // the entry becomes 10/2 - 2*2 = 1.
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                // S becomes the average of v times v-transpose over all lines, less the mean times
                // its transpose: the covariance matrix.
                S[i][j] = S[i][j] / count - mean[i] * mean[j];
            }
        }
        
        RealMatrix covariance = new Array2DRowRealMatrix(S);
        // The LU decomposition yields the inverse; a singular covariance matrix makes getInverse
        // throw before any cache file is written.
        DecompositionSolver solver = new LUDecomposition(covariance).getSolver();
        invCovMatrix = solver.getInverse().getData();
        
        // save the results to file in case we run it again
        FileOutputStream fout = new FileOutputStream(invCovFile);
        ObjectOutputStream oos = new ObjectOutputStream(fout);
        oos.writeObject(invCovMatrix);
        oos.close();
        if (verbose)
            System.err.println("Inverse calculated successfully and stored to " + invCovFile);
    }
    
}

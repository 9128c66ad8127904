/*
 * Reads a tab-separated table of per-word statistics, optionally gzip-compressed, into a map from
 * word to named values, and uses it to prune token lists. The constructor reads the options first
 * and then loads the table, so lookups through get and filterWords only see words kept at load
 * time. filterWords runs up to four optional stages: two minimum thresholds, a maximum threshold
 * and a keep-a-ratio stage. Each stage narrows the set left by the one before, and the result is
 * put back into the input's order.
 */
package symetia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class WordStats {
    /**
     * Maps each word to its statistic names and values; a word appears only if its row passed the
     * uniqueWords check at load time.
     */
    private Map<String, HashMap<String, Double>> stats;
    private Map<String, String> options = new HashMap<>();
    /**
     * Statistic used by the ratio stage when filterRatioStat is absent; the stat option overrides
     * it.
     */
    private String defaultFilterStat = "idf";

    private boolean verbose = false;
    private boolean debug = false;

    public WordStats(Map<String, String> options,
                     String filename,
                     Set<String> uniqueWords) {
        this.options = options;
        if (options.containsKey("stat"))
            defaultFilterStat = options.get("stat");
        if (options.containsKey("verbose"))
            verbose = true;
        // debug implies verbose, so the per-line header output always comes with the progress
        // lines.
        if (options.containsKey("debug")) {
            verbose = true;
            debug = true;
        }

        // Loading last means the verbose and debug flags set above already govern its logging.
        loadStats(filename, uniqueWords);
    }
    
    /**
     * The first line is the header; each later line is a word in column 0 followed by values named
     * by the header at the same column, so header column 0 is never used as a name. For example,
     * header word, idf, tf and row cat, 2.5, 10 (tab-separated) store cat with idf 2.5 and tf
     * 10.0.
     */
    private void loadStats(String corpusStatFile, Set<String> uniqueWords) {
        if (verbose)
            System.err.println("Loading stats");
        stats = new HashMap<>();
        boolean isFirst = true;
        int nLines = 0;
        String[] headers = null;

        // A name ending in .gz is decompressed on the fly; all three streams are closed when the
        // block ends.
        try (InputStream fileInputStream = new FileInputStream(corpusStatFile);
             InputStream wrapperStream = corpusStatFile.endsWith(".gz") ? new GZIPInputStream(fileInputStream) : fileInputStream;
             BufferedReader br = new BufferedReader(new InputStreamReader(wrapperStream, "UTF-8"));
        ) {
            String line;
            while ((line = br.readLine()) != null) {
                // Counts every line read, header and skipped rows included, so the final log shows
                // lines read against words kept.
                nLines++;
                if (isFirst) {
                    if (debug)
                        System.err.println("Processing header line: " + line);
                    headers = line.split("\t");
                    isFirst = false;
                }
                else {
                    String[] split = line.split("\t");
                    String token = split[0];
                    // we should filter what words we keep
                    if (uniqueWords != null && !uniqueWords.isEmpty() && !uniqueWords.contains(token))
                        continue;

                    HashMap<String, Double> wordStats = new HashMap<>();
                    for (int i = 1; i < split.length; i++) {
                        // A row with more columns than the header, or a value that is not a
                        // number, throws here and is rethrown below as a RuntimeException naming
                        // the file.
                        wordStats.put(headers[i], Double.parseDouble(split[i]));
                    }
                    // A word repeated later in the file replaces its earlier row.
                    stats.put(token, wordStats);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Could not read word stats file " + corpusStatFile, ex);
        }
        if (verbose)
            System.err.println("Stats loaded, lines=" + nLines + ", loaded=" + stats.size());
    }

    /**
     * Falls back to defValue both when the word has no row and when its row lacks the named
     * statistic.
     */
    double get(String word, String stat, double defValue) {
        if (stats != null && stats.containsKey(word)) {
            return stats.get(word).getOrDefault(stat, defValue);
        } else {
            // TODO what should be the default value?
            return defValue;
        }
    }

    /**
     * Unknown words and statistics score 0.0, which the filters compare against their thresholds
     * like any other value.
     */
    double get(String word, String stat) {
        return get(word, stat, 0.0);
    }

    /**
     * Stages run in a fixed order: filterMinStat, filterMinStat2, filterMaxStat, filterRatio. Each
     * works on the set left by the previous one, and the first stage that runs seeds the set from
     * pwords, collapsing duplicates. A stat name without its threshold throws, and so does a
     * threshold that does not parse as a number.
     */
    public List<String> filterWords(List<String> pwords) {
        HashSet<String> words = null;

        String minStatName = options.get("filterMinStat");
        if (minStatName != null) {
            HashSet<String> tmpFiltered = new HashSet<>();
            words = new HashSet<>();
            words.addAll(pwords);
            
            String minStatValStr = options.get("filterMinVal");
            if (minStatValStr == null)
                throw new RuntimeException("If filterMinStat is given also need filterMinVal");            
            
            double minStatVal = Double.parseDouble(minStatValStr);

            for (String word : words) {
                // Words absent from the table score 0.0, so with a positive minimum they are
                // dropped.
                double score = get(word, minStatName, 0.0);
                if (score >= minStatVal)
                    tmpFiltered.add(word);
            }
            words = tmpFiltered;
        }
               
        String minStatName2 = options.get("filterMinStat2");
        if (minStatName2 != null) {
            HashSet<String> tmpFiltered = new HashSet<>();
            if (words == null) {
                words = new HashSet<>();
                words.addAll(pwords);
            }

            String minStatValStr2 = options.get("filterMinVal2");
            if (minStatValStr2 == null)
                throw new RuntimeException("If filterMinStat2 is given also need filterMinVal2");            

            double minStatVal2 = Double.parseDouble(minStatValStr2);

            for (String word : words) {
                double score = get(word, minStatName2, 0.0);
                if (score >= minStatVal2)
                    tmpFiltered.add(word);
            }
            words = tmpFiltered;
        }

        String maxStatName = options.get("filterMaxStat");
        if (maxStatName != null) {
            HashSet<String> tmpFiltered = new HashSet<>();
            if (words == null) {
                words = new HashSet<>();
                words.addAll(pwords);
            }

            String maxStatValStr = options.get("filterMaxVal");
            if (maxStatValStr == null)
                throw new RuntimeException("If filterMaxStat is given also need filterMaxVal");

            double maxStatVal = Double.parseDouble(maxStatValStr);

            for (String word : words) {
                double score = get(word, maxStatName, 0.0);
                // Inclusive bound: a word scoring exactly the maximum stays, and unknown words
                // score 0.0 and stay whenever the maximum is at least zero.
                if (score <= maxStatVal)
                    tmpFiltered.add(word);
            }
            words = tmpFiltered;
        }

        if (options.containsKey("filterRatio")) {
            // sort words by criterion
            HashSet<String> filteredWords = new HashSet<>();
            boolean remember = options.containsKey("wordEquality4Ratio");
            if (words == null) {
                words = new HashSet<>();
                words.addAll(pwords);
            }
            String filterStat;
            if (options.containsKey("filterRatioStat"))
                filterStat = options.get("filterRatioStat");
            else
                filterStat = defaultFilterStat;

            // Groups words by score, with keys in ascending order, so a whole group of equal
            // scores can be taken together.
            TreeMap<Double, HashSet<String>> sortedWords = new TreeMap<>();
            
            for (String word : words) {
                double value = get(word, filterStat);

                if (sortedWords.containsKey(value)) {
                    sortedWords.get(value).add(word);
                } else {
                    HashSet<String> set = new HashSet<>();
                    set.add(word);
                    sortedWords.put(value, set);
                }
            }
            Double ratio = Double.parseDouble(options.get("filterRatio"));
            // For example, 7 words with ratio 0.3 give (int) 2.1 = 2 words; the max keeps at least
            // one word even for a tiny ratio.
            int wordsNeeded = Math.max((int)(ratio * words.size()), 1); // words that should be left

            // filterAsc keeps the lowest-valued words, otherwise the highest-valued ones are kept.
            for (Double value : options.containsKey("filterAsc") ? sortedWords.navigableKeySet() : sortedWords.descendingKeySet()) {
                // stop once we have as many words as needed
                if (filteredWords.size() >= wordsNeeded) {
                    if (remember) {
                        sortedWords.get(value).stream().forEach(
                                w -> {} // TODO add to a set to be discarded
                        );
                        continue;
                    }
                    else
                        break;
                }
                // A whole group is added at once, so ties can overshoot: with groups 5.0 {a} and
                // 4.0 {b, c} and 2 words needed, descending order keeps a, b and c.
                filteredWords.addAll(sortedWords.get(value));
            }
            words = filteredWords;
        }

        // With no filter options at all, the caller's own list comes back unchanged.
        if (words == null)
            return pwords;

        // Rebuilding from pwords keeps the original token order and repeats, dropping only words
        // that no stage kept.
        ArrayList<String> ret = new ArrayList<>();
        for (String word : pwords) {
            if (words.contains(word))
                ret.add(word);
        }
        return ret;
    }

}

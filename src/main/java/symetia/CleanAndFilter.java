/*
 * Reads tab-separated lines from standard input as UTF-8 and cleans the chosen columns with
 * TextCleaner. When a wordstats file is named, it also drops tokens through WordStats and rejoins
 * the rest with single spaces. Each line is then printed to standard output. Options come from
 * key=value arguments, and usage and progress messages go to standard error.
 */
package symetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to clean/filter text using filters provided by TextCleaner and WordStats.
 * 
 */
public class CleanAndFilter {

  public static void main(String[] args) throws UnsupportedEncodingException, IOException {
    String split[];
    Map<String, String> options = new HashMap<>();
    for (int i = 0; i < args.length; i++) {
      // Only the text before the first "=" and the piece up to a second "=" are kept, so
      // "stopwords=a=b" stores "a". A bare word such as "verbose" maps to an empty string, which
      // is enough because such flags are tested with containsKey.
      split = args[i].split("=");
      if (split.length > 1) {
        options.put(split[0], split[1]);
      } else {
        options.put(split[0], "");
      }
    }
    if (options.containsKey("-h")) {
      System.err.println("Options: [-h] [fields=n1,n2,..] [wordstats=filename] [L=10000] TextCleanerOptions WordStatsOptions");
      System.err.println("  If no fields=n1, clean all field");
      System.err.println("  -L N: progress information every N lines (if verbose, default is 10000)");
      System.err.println("  TextCleanerOptions: [verbose] [stopwords=NONE|file] [nolower] [filterNumbers]");
      System.err.println("  WordStatOptions: [stat=idf] [filterMinStat] [filterMinVal] [filterMaxStat] [filterMaxVal] [filterRatio] [filterRatioStat] [filterAsc]");
      System.exit(0);
    }
    boolean verbose = options.containsKey("verbose");
    Set<Integer> fieldIndices = new HashSet<>();
    if (options.containsKey("fields")) {
      String val = options.get("fields");
      // Indices are zero-based column positions, so "fields=0,2" yields {0, 2}. A non-numeric
      // entry makes parseInt throw before any input is read.
      String[] vals = val.split(",");
      for (int i = 0; i < vals.length; i++) {
        fieldIndices.add(Integer.parseInt(vals[i]));
      }
      if (verbose) {
        System.err.println("Cleaning fields: " + fieldIndices);
      }
    }

    int every = 10000;
    if (options.containsKey("L")) {
      every = Integer.parseInt(options.get("L"));
    }

    WordStats ws = null;
    if (options.containsKey("wordstats")) {
      // The whole options map is passed on, so the WordStats filter settings share the command
      // line with the cleaner settings.
      ws = new WordStats(options, options.get("wordstats"), null);
    }

    TextCleaner cleaner = new TextCleaner(options);

    BufferedReader br = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    String line;
    int nrLines = 0;
    while ((line = br.readLine()) != null) {
      nrLines++;
      if (verbose && nrLines % every == 0) {
        System.err.println("CleanAndFilter lines processed so far: " + nrLines);
      }
      // String.split drops trailing empty columns, so a line ending in tabs is written back with
      // fewer columns.
      String fields[] = line.split("\t");
      for (int i = 0; i < fields.length; i++) {

        // An empty index set means no fields= option was given, and then every column is cleaned.
        if (fieldIndices.isEmpty() || fieldIndices.contains(i)) {
          fields[i] = cleaner.clean(fields[i]);
          if (ws != null) {
            // Tokens are taken from the already cleaned text, so the WordStats filter only sees
            // the cleaner's output.
            List<String> tokens = cleaner.getTokens(fields[i]);
            tokens = ws.filterWords(tokens);
            fields[i] = String.join(" ", tokens);

          }
        }
      }
      String outLine = String.join("\t", fields);
      System.out.println(outLine);
    }
    if (verbose) {
      System.err.println("CleanAndFilter total lines processed: " + nrLines);
    }
  }

}

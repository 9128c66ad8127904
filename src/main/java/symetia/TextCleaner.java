/*
 * Normalizes raw text into a single-space-separated string of word tokens with punctuation,
 * stopwords and optionally numbers removed, and splits such strings into tokens. Constructor
 * options set the flags and choose the stopwords: the built-in English list when the option is
 * absent or DEFAULT_EN, none for NONE, and otherwise a UTF-8 file with one stopword per line.
 * prepareStopWords has to run before clean, which relies on the pattern it compiles.
 */
package symetia;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TextCleaner {

  Map<String, String> options;

  /**
   * Field initializers, including stopWords and the patterns declared further down, run before
   * this body. So prepareStopWords already sees the built-in list, and verbose is set before its
   * log lines.
   */
  public TextCleaner(Map<String, String> options) {
    this.options = options;
    if (options.containsKey("nolower")) {
      nolower = true;
    }
    if (options.containsKey("verbose")) {
      verbose = true;
    }
    prepareStopWords();
  }

  /**
   * With empty options the text is lowercased, English stopwords are removed, numbers are kept and
   * nothing is logged.
   */
  public TextCleaner() {
    options = new HashMap<String, String>();
    prepareStopWords();
  }


  private boolean useStopWords = true;
  private boolean filterNumbers = false;
  private boolean nolower = false;
  private boolean verbose = false;

  private void prepareStopWords() {
    String opt_stopwords = options.get("stopwords");
    if (opt_stopwords == null || opt_stopwords.equals("DEFAULT_EN")) {
      stopWordsPattern = Pattern.compile(stopWords, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      if (verbose) {
        System.err.println("TextCleaner: Using built-in English stopwords");
      }
    } else if (opt_stopwords.equals("NONE")) {
      useStopWords = false;
      if (verbose) {
        System.err.println("TextCleaner: No stopwords are removed");
      }
      // in all the other cases, option is the path to a text file with one
      // stopword per line. We try to load the data from that file.
    } else {
      List<String> words = null;
      // A failed read throws a RuntimeException that wraps the cause, so construction fails.
      try (Stream<String> lines = Files.lines(Paths.get(opt_stopwords), Charset.forName("UTF-8"));) {
        words = lines.collect(Collectors.toList());
      } catch (Exception ex) {
        throw new RuntimeException("Could not read stopwords from " + opt_stopwords, ex);
      }
      // Each line becomes a quoted regex alternative between word boundaries.
      stopWords = "\\b" + words.stream().map(Pattern::quote).collect(Collectors.joining("\\b|\\b")) + "\\b";
      stopWordsPattern = Pattern.compile(stopWords, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      if (verbose) {
        System.err.println("TextCleaner: Using stopwords from " + opt_stopwords + " n=" + words.size());
      }
    }
    // Set here rather than in the constructor, so it applies in every stopword branch.
    if (options.containsKey("filterNumbers")) {
      filterNumbers = true;
    }
  }

  /**
   * Contractions are spelled with a space where the apostrophe was, matching text that clean has
   * already passed through punctPattern.
   */
  private String stopWords = "\\ba\\b|\\babout\\b|\\babove\\b|\\bafter\\b|\\bagain\\b|\\bagainst\\b|\\ball\\b|\\bam\\b|\\ban\\b|\\band\\b|\\bany\\b|\\bare\\b|\\baren t\\b|\\bas\\b|\\bat\\b|\\bbe\\b|\\bbecause\\b|\\bbeen\\b|\\bbefore\\b|\\bbeing\\b|\\bbelow\\b|\\bbetween\\b|\\bboth\\b|\\bbut\\b|\\bby\\b|\\bcan t\\b|\\bcannot\\b|\\bcould\\b|\\bcouldn t\\b|\\bdid\\b|\\bdidn t\\b|\\bdo\\b|\\bdoes\\b|\\bdoesn t\\b|\\bdoing\\b|\\bdon t\\b|\\bdown\\b|\\bduring\\b|\\beach\\b|\\bfew\\b|\\bfor\\b|\\bfrom\\b|\\bfurther\\b|\\bhad\\b|\\bhadn t\\b|\\bhas\\b|\\bhasn t\\b|\\bhave\\b|\\bhaven t\\b|\\bhaving\\b|\\bhe\\b|\\bhe d\\b|\\bhe ll\\b|\\bhe s\\b|\\bher\\b|\\bhere\\b|\\bhere s\\b|\\bhers\\b|\\bherself\\b|\\bhim\\b|\\bhimself\\b|\\bhis\\b|\\bhow\\b|\\bhow s\\b|\\bi\\b|\\bi d\\b|\\bi ll\\b|\\bi m\\b|\\bi ve\\b|\\bif\\b|\\bin\\b|\\binto\\b|\\bis\\b|\\bisn t\\b|\\bit\\b|\\bit s\\b|\\bits\\b|\\bitself\\b|\\blet s\\b|\\bme\\b|\\bmore\\b|\\bmost\\b|\\bmustn t\\b|\\bmy\\b|\\bmyself\\b|\\bno\\b|\\bnor\\b|\\bnot\\b|\\bof\\b|\\boff\\b|\\bon\\b|\\bonce\\b|\\bonly\\b|\\bor\\b|\\bother\\b|\\bought\\b|\\bour\\b|\\bours\\b|\\bourselves\\b|\\bout\\b|\\bover\\b|\\bown\\b|\\bsame\\b|\\bshan t\\b|\\bshe\\b|\\bshe d\\b|\\bshe ll\\b|\\bshe s\\b|\\bshould\\b|\\bshouldn t\\b|\\bso\\b|\\bsome\\b|\\bsuch\\b|\\bthan\\b|\\bthat\\b|\\bthat s\\b|\\bthe\\b|\\btheir\\b|\\btheirs\\b|\\bthem\\b|\\bthemselves\\b|\\bthen\\b|\\bthere\\b|\\bthere s\\b|\\bthese\\b|\\bthey\\b|\\bthey d\\b|\\bthey ll\\b|\\bthey re\\b|\\bthey ve\\b|\\bthis\\b|\\bthose\\b|\\bthrough\\b|\\bto\\b|\\btoo\\b|\\bunder\\b|\\buntil\\b|\\bup\\b|\\bvery\\b|\\bwas\\b|\\bwasn t\\b|\\bwe\\b|\\bwe d\\b|\\bwe ll\\b|\\bwe re\\b|\\bwe ve\\b|\\bwere\\b|\\bweren t\\b|\\bwhat\\b|\\bwhat s\\b|\\bwhen\\b|\\bwhen s\\b|\\bwhere\\b|\\bwhere s\\b|\\bwhich\\b|\\bwhile\\b|\\bwho\\b|\\bwho s\\b|\\bwhom\\b|\\bwhy\\b|\\bwhy s\\b|\\bwith\\b|\\bwon t\\b|\\bwould\\b|\\bwouldn t\\b|\\byou\\b|\\byou d\\b|\\byou ll\\b|\\byou re\\b|\\byou ve\\b|\\byour\\b|\\byours\\b|\\byourself\\b|\\byourselves\\b";

  private Pattern stopWordsPattern;
  private Pattern spacePattern = Pattern.compile("  +");
  /**
   * Each run of punctuation and whitespace becomes one space.
   */
  private Pattern punctPattern = Pattern.compile("(?:\\p{Punct}|\\p{Space})+");
  /**
   * Matches a token that starts with a digit, up to the next whitespace, such as 3rd or 12.5kg.
   */
  private Pattern numPattern = Pattern.compile("[0-9][0-9\\S]*");

  public String clean(String input) {
    String words = input;
    // The stopword pattern is case-insensitive with Unicode case, so stopwords still match when
    // nolower keeps capitals.
    if (!nolower) {
      words = input.toLowerCase();
    }
    if (filterNumbers) {
      words = numPattern.matcher(words).replaceAll(" ");
    }
    // Punctuation must go before stopwords: "Don't stop!" becomes "don t stop ", whose "don t"
    // matches an entry, leaving "stop" after the last two steps.
    words = punctPattern.matcher(words).replaceAll(" ");
    if (useStopWords) {
      words = stopWordsPattern.matcher(words).replaceAll(" ");
    }
    // Stopword removal leaves double spaces; they collapse here before trimming.
    words = spacePattern.matcher(words).replaceAll(" ");
    return words.trim();
  }

  public List<String> getTokens(String str) {
    // Splits on single spaces only, so clean first where clean tokens are wanted. An empty input
    // yields one empty token. The returned list is fixed-size.
    return Arrays.asList(str.split(" "));
  }
}

package com.amazon.codes;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A set of language ranges that requested languages are matched against.
 */
public class LanguagePriorityList {
  /** The language to fall back to. */
  private String fallback;

  /** The ranges, sorted in reverse lexicographic order. */
  private Set ranges;

  /**
   * Create a list from a comma-delimited list of language ranges. The ranges
   * are kept in reverse lexicographic order.
   * @param languages a comma-delimited list of languages matching RFC 3066.
   */
  public LanguagePriorityList(final String languages) {
    this(languages, "");
  }

  /**
   * Create a list from a comma-delimited list of language ranges. The ranges
   * are kept in reverse lexicographic order.
   * @param languages the list of languages supported.
   * @param defaultLanguage the language to fall back to.
   */
  public LanguagePriorityList(final String languages,
      final String defaultLanguage) {
    String ranges = languages;
    if (languages == null) {
      ranges = "";
    }

    // parse the range list
    this.ranges = parseRanges(ranges);

    // initialize the fallback
    String fallbackLanguage = defaultLanguage;
    if (defaultLanguage == null) {
      fallbackLanguage = "";
    }

    this.fallback = fallbackLanguage;
  }

  /**
   * Return an iterator over this list's range.
   * @return an iterator over this list's range.
   */
  public Iterator rangeIterator() {
    return ranges.iterator();
  }

  /**
   * Add passed in range.
   * @param range add range.
   */
  public void addRange(final String range) {
    if (range == null || range.length() == 0) {
      return;
    }

    // Checked first because the set is keyed by exact string; a range already present is left as
    // it is.
    if (ranges.contains(range)) {
      return;
    }

    ranges.add(range);
  }

  /**
   * Remove passed in range.
   * @param range remove a range.
   * @return true if the range was removed.
   */
  public boolean removeRange(final String range) {
    if (range == null || range.length() == 0) {
      return false;
    }

    Iterator iter = ranges.iterator();
    while (iter.hasNext()) {
      String temp = (String) iter.next();
      if (temp.equalsIgnoreCase(range)) {
        // Removing through the set while the iterator is open is acceptable only because the
        // method returns immediately after.
        ranges.remove(temp);
        return true;
      }
    }
    return false;
  }

  /**
   * Set the fallback language for this list.
   * @param language the fallback language.
   */
  public void setFallback(final String language) {
    String lang = language;
    if (lang == null || lang.length() == 0) {
      fallback = "";
    }
    // The assignment runs even for null or empty input, overwriting the empty value set just
    // above; canonicalizeTag returns "" for both.
    fallback = LanguageTags.canonicalizeTag(language);
  }

  /**
   * Gets the fallback language for this list.
   * @return get the fallback language.
   */
  public String getFallback() {
    return fallback;
  }

  /**
   * Search for the first range of this list that matches one of the
   * requested languages.
   * @param resources a comma-delimited list of requested languages.
   * @return the matching range, or the fallback if none matches.
   */
  public String getBestMatch(final String resources) {
    if (resources == null || resources.length() == 0) {
      return fallback;
    }

    // accept any language
    if (resources.equals("*")) {
      return fallback;
    }

    // cycle through the range until we find the next match
    Set myRanges = parseRanges(resources);
    Iterator iter = myRanges.iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();

      String wc = stripWildcards(key);
      String result = findMatch(wc);
      if (result != null) {
        return result;
      }
    }
    return fallback;
  }

  /**
   * Finds a match for a range.
   * @param range the range to match.
   * @return a potential matching language or {@code null} if there is no match
   */
  private String findMatch(final String range) {
    if (range == null || range.length() == 0) {
      return null;
    }

    // a wildcard matches no particular range
    if (range.equals("*")) {
      return null;
    }

    // cycle through the range until we find the next match
    Iterator iter = ranges.iterator();

    String rng = range.trim().toLowerCase(Locale.US);
    boolean hasScript = LanguageTags.hasSubtagType(
        LanguageTags.SCRIPT, rng);
    while (iter.hasNext()) {
      String query = (String) iter.next();

      // resolve the side without a script to its preferred version
      boolean queryHasScript = LanguageTags.hasSubtagType(
          LanguageTags.SCRIPT, query);
      String match;
      String testKey;
      // Whichever side has no script is converted to its preferred form, so a plain range can meet
      // a tag that has a script.
      if (hasScript) {
        if (queryHasScript) {
          testKey = query.toLowerCase(Locale.US);
        } else {
          testKey = LanguageTags
              .toPreferredTag(query).toLowerCase(Locale.US);
        }
        match = rng;
      } else {
        if (queryHasScript) {
          // rng is reassigned inside the loop, so after the first ranged entry with a script,
          // later comparisons use the converted range.
          rng = LanguageTags
              .toPreferredTag(rng).toLowerCase(Locale.US);
        }
        match = rng;
        testKey = query.toLowerCase(Locale.US);
      }

      // if they are identical , return key
      if (match.equals(testKey)) {
        return query;
      }

      // if the test key is a prefix of the key, and the boundary is the end of
      // an RFC 3066 subtag, then return it as a match
      if (match.startsWith(testKey) && testKey.length() <= match.length()
          && match.charAt(testKey.length()) == '-') {
        return query;
      }
    }
    return null;
  }

  /**
   * Strips wildcard subtags from the range; a range starting with a
   * wildcard becomes '*'.
   * @param range the range to strip.
   * @return the stripped range.
   */
  private String stripWildcards(final String range) {
    if (range == null || range.length() == 0) {
      return "";
    }

    // if there is no wildcard, answer the string
    int id = range.indexOf('*');
    if (id < 0) {
      return range;
    }

    // if the range starts with a wildcard, answer the wildcard
    if (id == 0) {
      return "*";
    }

    // strip any wildcard subtags
    StringBuffer value = new StringBuffer();

    StringTokenizer tokens = new StringTokenizer(range, "-");
    int x = 0;
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (token.equals("*")) {
        continue;
      } else {
        value.append('-').append(token);
        x++;
      }
    }

    // A range made only of wildcard subtags after the first position, such as "en-*" stripped to
    // "en", leaves at least one token; otherwise "" is returned, which findMatch treats as no
    // match.
    return x > 0 ? value.substring(1) : "";
  }

  /**
   * Parses a comma-delimited list of languages in RFC 3066 format.
   * @param languages the list of languages to parse.
   * @return a set of all ranges.
   */
  private Set parseRanges(final String languages) {
    TreeSet set = new TreeSet(new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        // Negating compareTo reverses the order, so a longer tag sorts before its own prefix.
        // Equal strings compare as 0, so duplicates are dropped.
        return (((String) o1).compareTo((String) o2)) * (-1);
      }
    });

    StringTokenizer tokens = new StringTokenizer(languages, ",");
    while (tokens.hasMoreElements()) {
      set.add(((String) tokens.nextElement()).trim());
    }
    return set;
  }

  @Override
  public String toString() {
    Iterator iter = rangeIterator();
    StringBuffer list = new StringBuffer();

    while (iter.hasNext()) {
      list.append(iter.next());
      if (iter.hasNext()) {
        list.append(',');
      }
    }
    return list.toString();
  }
}

/*
 * Extends a comma-separated font-family list with a generic fallback, either serif or sans-serif,
 * when the list names neither. Names are split, trimmed and lower-cased, then checked against the
 * alias sets for each generic family. If none match, the names go to DictionaryLookup, which
 * scores them against each generic family's known names, first by substring and then by an edit
 * distance of at most one.
 */
package com.amazon.Q.font.fallback;

import com.amazon.Q.font.fallback.dictionary.DictionaryLookup;
import com.amazon.Q.font.fallback.dictionary.StringDictionary;

import lombok.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FontFamilyResolver {
  /**
   * Known specific names that map to the serif fallback, compared against trimmed, lower-cased
   * list entries.
   */
  private static final Set<String> SERIF_FAMILIES = new HashSet<>(Arrays.asList(
    "mincho",
    "serif",
    "hiraminpro",
    "",
    "ryumin",
    "midashimin",
    ""
  ));
  private static final Set<String> SANS_FAMILIES = new HashSet<>(Arrays.asList(
    "gothic",
    "sans",
    "sans-serif",
    "hirakakupro",
    "",
    "",
    "",
    "meiryo",
    "osaka",
    "",
    "midashigo"
  ));

  private static final String SANS_SERIF = "sans-serif";
  private static final String SERIF = "serif";

  /**
   * Keyed by the generic name that lookup returns and that gets appended. ALIAS_SETS must hold an
   * entry for every key here, or needsFallback fails with a NullPointerException.
   */
  private static final Map<String, StringDictionary> FALLBACK_DICTIONARIES = new HashMap<>();
  static {
    FALLBACK_DICTIONARIES.put(SANS_SERIF, new StringDictionary(SANS_FAMILIES));
    FALLBACK_DICTIONARIES.put(SERIF, new StringDictionary(SERIF_FAMILIES));
  }
  private static final Map<String, Set<String>> ALIAS_SETS;

  static {
    ALIAS_SETS = new HashMap<>();
    ALIAS_SETS.put(SANS_SERIF, new HashSet<>(Arrays.asList("sans-serif", "sans", "sans serif")));
    ALIAS_SETS.put(SERIF, new HashSet<>(Arrays.asList("serif")));
  }

  private final static String SEPARATOR = ",";
  private final static int MAX_DISTANCE = 1;

  private FontFamilyResolver() {
  }

  public static String resolveFallback(@NonNull final String fontFamilyListString) {
    final String[] fontFamilyList = fontFamilyListString.split(SEPARATOR);

    normalizeNames(fontFamilyList);

    if (!needsFallback(fontFamilyList)) {
      // Returns the caller's original string, not the normalized copy; for example 'Arial,
      // Sans-Serif' stays as it is because 'sans-serif' is an alias.
      return fontFamilyListString;
    }

    final DictionaryLookup dictionaryLookup = new DictionaryLookup(FALLBACK_DICTIONARIES, MAX_DISTANCE);
    final String bestFallback =  dictionaryLookup.lookup(Arrays.asList(fontFamilyList));
    // Appends without a space. For example, 'Gothik' has no substring match but is one edit from
    // 'gothic', giving 'Gothik,sans-serif'. With no match at all, the input comes back unchanged.
    return (bestFallback != null) ? fontFamilyListString + SEPARATOR + bestFallback : fontFamilyListString;
  }

  private static void normalizeNames(String[] fontFamilyList) {
    for (int i = 0; i < fontFamilyList.length; i++) {
      fontFamilyList[i] = fontFamilyList[i].trim().toLowerCase();
    }
  }

  private static boolean needsFallback(String[] fontFamilyList) {
    for (String genericFamily : FALLBACK_DICTIONARIES.keySet()) {
      Set<String> familyAliases = ALIAS_SETS.get(genericFamily);
      for (String listedFamily : fontFamilyList) {
        if (familyAliases.contains(listedFamily)) {
          return false;
        }
      }
    }
    return true;
  }
}

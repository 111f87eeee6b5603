/*
 * Picks one dictionary key, a generic family name, for a list of names. Each name is searched in
 * every StringDictionary, and the lowest-scoring substring match and the lowest edit-distance
 * match are kept across all names. Any substring match wins over every edit-distance match,
 * whatever the scores; with neither kind of match the result is null.
 */
package com.amazon.Q.font.fallback.dictionary;

import java.util.List;
import java.util.Map;

public class DictionaryLookup {
  private final Map<String, StringDictionary> dictionaries;
  private final int maxDistance;

  public DictionaryLookup(Map<String, StringDictionary> dictionaries, int maxDistance) {
    this.dictionaries = dictionaries;
    this.maxDistance = maxDistance;
  }

  public String lookup(List<String> queries) {
    //Get best match for each query across all dictionaries
    StringMatch bestContains = new StringMatch();
    StringMatch bestDistance = new StringMatch();

    for (String query : queries) {
      StringDictionary.Result bestForQuery = matchAcrossDictionaries(query);

      // The strict comparison keeps the earlier candidate on ties, so between names with equal
      // scores the first name in the list wins.
      if (bestForQuery.getSubstringMatch().isBetterThan(bestContains)) {
        bestContains = bestForQuery.getSubstringMatch();
      }

      if (bestForQuery.getEditDistanceMatch().isBetterThan(bestDistance)) {
        bestDistance = bestForQuery.getEditDistanceMatch();
      }
    }

    //Return the best matches, prioritized by contains, then distance
    if (bestContains.getKey() != null) {
      // A key is set only for a real match, since an unmatched StringMatch keeps the maximum score
      // and never beats the starting one.
      return bestContains.getKey();
    } else {
      if (bestDistance.getKey() != null) {
        return bestDistance.getKey();
      }
    }
    return null;
  }

  private StringDictionary.Result matchAcrossDictionaries(String s) {
    //Get best across all dictionaries
    StringMatch bestContains = new StringMatch();
    StringMatch bestLevenshtein = new StringMatch();

    for (Map.Entry<String, StringDictionary> entry: dictionaries.entrySet()) {
      String key = entry.getKey();
      StringDictionary.Result result = entry.getValue().search(s, maxDistance);

      if (result.getSubstringMatch().isBetterThan(bestContains)) {
        bestContains = result.getSubstringMatch();
        // Replaces the matched entry name with the dictionary's key, so callers receive the
        // generic family rather than the specific name. A tie between dictionaries goes to
        // whichever the map iterates first, and a HashMap does not fix that order.
        bestContains.setKey(key);
      }

      if (result.getEditDistanceMatch().isBetterThan(bestLevenshtein)) {
        bestLevenshtein = result.getEditDistanceMatch();
        bestLevenshtein.setKey(key);
      }
    }
    return new StringDictionary.Result(bestContains, bestLevenshtein);
  }

}

/*
 * Scores one query against a set of known names and reports two results: the closest entry found
 * by substring and the closest found by bounded edit distance. Each is a StringMatch, where a
 * lower score is better.
 */
package com.amazon.Q.font.fallback.dictionary;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StringDictionary {
  private final Set<String> entries;

  public StringDictionary(Set<String> entries) {
    this.entries = entries;
  }

  public StringDictionary.Result search(@NonNull String query, int maxDistance) {
    StringMatch bestContains = new StringMatch();
    StringMatch bestDistance = new StringMatch();

    //Find the best match for query across all entries
    for (String key: entries) {
      if (containsMatch(query, key)) {
        // The score is the length difference, so the entry that covers more of the query wins; for
        // example, query 'hiraminpro w3' matching 'hiraminpro' scores 3.
        int score = Math.abs(key.length() - query.length());
        if (score < bestContains.getScore()) {
          bestContains.setScore(score);
          bestContains.setKey(key);
        }
      }

      int distance = StringUtils.getLevenshteinDistance(key, query, maxDistance);
      // The thresholded Levenshtein call returns -1 beyond maxDistance. Mapping that to the
      // maximum value keeps such entries from ever beating the initial score.
      if (distance < 0) distance = Integer.MAX_VALUE;
      if (distance < bestDistance.getScore()) {
        bestDistance.setScore(distance);
        bestDistance.setKey(key);
      }
    }

    //Return the best matches
    return new Result(bestContains, bestDistance);
  }

  private boolean containsMatch(@NonNull String longer, @NonNull String shorter) {
    // An entry that trims to empty would be contained in every query, so such entries never count
    // as substring matches.
    if ("".equals(shorter.trim())) return false;
    return longer.contains(shorter);
  }

  @Data
  @AllArgsConstructor
  public static class Result {
    private StringMatch substringMatch;
    private StringMatch editDistanceMatch;
  }
}

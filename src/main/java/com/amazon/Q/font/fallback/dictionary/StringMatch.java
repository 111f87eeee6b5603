package com.amazon.Q.font.fallback.dictionary;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

@Data
class StringMatch {
  @Setter(AccessLevel.PACKAGE)
  private String key = null;
  private int score = Integer.MAX_VALUE;

  boolean isBetterThan(StringMatch other) {
    //it's better if it has a lower score
    return (this.score < other.score);
  }
}

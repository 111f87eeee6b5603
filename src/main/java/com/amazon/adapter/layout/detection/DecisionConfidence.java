package com.amazon.adapter.layout.detection;

/**
 * Carried by a LayoutDecision; the resolver only ever uses the high level.
 */
public enum DecisionConfidence {
  /**
   * Indicates high confidence.
   */
  HIGH_CONFIDENCE

}

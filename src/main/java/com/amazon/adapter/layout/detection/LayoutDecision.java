/*
 * Pairs a chosen layout with a confidence level and keeps both fixed after construction.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.adapter.render.LayoutAttributes;
import org.apache.commons.lang.Validate;

public class LayoutDecision
{

  private final LayoutAttributes layout;

  private final DecisionConfidence confidence;

  public LayoutDecision(LayoutAttributes layoutInfo, DecisionConfidence renderDecider)
  {
    // Both arguments are required; Validate.notNull throws IllegalArgumentException on null, so
    // neither getter can return null.
    Validate.notNull(layoutInfo,  "Input Layout Info cannot be null");
    Validate.notNull(renderDecider,  "Input Layout decider type cannot be null");    
    layout = layoutInfo;
    confidence = renderDecider;
  }

  public LayoutAttributes getLayout()
  {
    return layout;
  }

  public DecisionConfidence getConfidence()
  {
    return confidence;
  }

}

package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.FeatureSet;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.error.CheckedLoggingException;

/**
 * A null result means "no match" and passes control to the next decider in LayoutDetector.
 */
public interface RenditionLayoutDecider
{
  /**
   * Returns layout Info on successful detection else its null
   */
  public LayoutAttributes decide(FeatureSet renditionFeatureInfo) throws CheckedLoggingException; 
}

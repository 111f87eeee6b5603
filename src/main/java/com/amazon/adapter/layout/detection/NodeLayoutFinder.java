package com.amazon.adapter.layout.detection;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.error.CheckedLoggingException;

/**
 * Implementations return null when they cannot decide a layout for the node.
 */
public interface NodeLayoutFinder
{
  /**
   * Find the layout type for the node.
   */
  public LayoutAttributes findLayout(StyledNode node) throws CheckedLoggingException;
}

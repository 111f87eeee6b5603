package com.amazon.anchor;

import com.amazon.text.style.TextStyle;

/**
 * Anchor is the interface to interact with the resolved text style which is used by presentation to perform styling.
 */
public interface Anchor {

  /**
   * Interface to return text style of the resolved anchor.
   * @return {@link TextStyle}
   */
  TextStyle resolve();
}

package com.amazon.anchor;

import com.amazon.text.style.TextStyle;

/**
 * A dummy implementation to return null from {@link Anchor#resolve()}.
 */
public class DefaultAnchor extends BaseAnchor implements Anchor {

  /**
   * Overrides the base lookup so this anchor never consults SourceMap and always resolves to null.
   */
  @Override
  public TextStyle resolve() {
    return null;
  }
}

package com.amazon.anchor;

import com.amazon.html.style.StyleMapProvider;
import org.apache.commons.lang3.StringUtils;

/**
 * Specialized Anchor providing implementation of {@link Anchor} using index provided by amzn-src-id attribute.
 */
public class SourceIdAnchor extends BaseAnchor implements Anchor {

  private final StyleMapProvider metadata;
  private final int position;

  /**
   * Constructor intitializing style metadata holder and position
   * @param metadata {@link StyleMapProvider}
   * @param position position of Anchor
   */
  public SourceIdAnchor(StyleMapProvider metadata, int position) {
    this.metadata = metadata;
    this.position = position;
  }

  @Override
  public int getIndex() {
    // Both a missing attribute map and an empty value fall back to -1, so resolve() returns null;
    // position is not used here.
    if (metadata.getAttributes() != null &&
        StringUtils.isNotEmpty(metadata.getAttributes().get("amzn-src-id"))) {
      // A non-numeric amzn-src-id throws NumberFormatException rather than falling back to -1.
      return Integer.parseInt(metadata.getAttributes().get("amzn-src-id"));
    }
    return -1;
  }

}

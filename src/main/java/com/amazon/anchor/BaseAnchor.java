package com.amazon.anchor;

import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;

/**
 * Base class for Anchor implementation.
 */
public class BaseAnchor {

  /**
   * Return text style of resolved anchor at specific position.
   * @param index position of anchor
   * @return {@link TextStyle}, or null when the index or its size is -1
   */
  public TextStyle resolveAt(int index) {
    // -1 is the "no anchor" sentinel from getIndex(), so it is rejected before any SourceMap
    // lookup.
    if (index == -1 ) {
      return null;
    }
    String font = SourceMap.getInstance().getHtmlName(index);
    int fontSize = SourceMap.getInstance().getLineOffset(index);
    // A line offset of -1 means the index has no size, so no style is built; the index itself
    // becomes the style value.
    if (fontSize != -1) {
      TextStyle.Builder tmp = new TextStyle.Builder()
          .setFamily(font)
          .setStyle(index)
          .setColor(0)
          .setSize(fontSize);
      return tmp.build();
    }
    return null;
  }

  /**
   * This method will be implemented differently in each specialized classes to determine resolved anchor.
   * @return {@link TextStyle}
   */
  public TextStyle resolve() {
    // Subclasses change only getIndex(); this base version always yields -1 and so resolves to
    // null.
    return resolveAt(getIndex());
  }

  /**
   * Index used to resolve the anchor; -1 when there is none.
   * @return index
   */
  public int getIndex() {
    return -1;
  }
}

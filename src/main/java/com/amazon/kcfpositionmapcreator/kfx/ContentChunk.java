/*
 * Holds one record of a mobi content dump: its position, text, removed-content type and parent
 * record index, with the numeric type code turned into a ContentType once, at construction.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.model.ContentType;

public class ContentChunk {

  /**
   * The type codes are single-bit values (1, 2, 4, 8, 16), but toContentType matches them by exact
   * equality, so a combined code such as 3 maps to no type.
   */
  static final int TYPE_TEXT = 1;
  static final int TYPE_IMAGE = 1 << 1;
  static final int TYPE_SVG = 1 << 2;
  static final int TYPE_PAGEBREAK = 1 << 3;
  static final int TYPE_BACKGROUND_IMAGE = 1 << 4;

  public ContentChunk(
      long position, long type, String text, int removedType, long parentContentRecordIndex) {
    super();
    this.position = position;
    this.type = toContentType(type);
    this.text = text;
    this.removedType = removedType;
    this.parentContentRecordIndex = parentContentRecordIndex;
  }

  public long getParentContentRecordIndex() {
    return parentContentRecordIndex;
  }

  public int getRemovedType() {
    return removedType;
  }

  /**
   * Any code other than the five listed ones, for example 0 or 32, gives null, so getType can
   * return null for such a chunk.
   */
  private ContentType toContentType(long type) {
    if (TYPE_TEXT == type) {
      return ContentType.TEXT;
    } else if (TYPE_IMAGE == type) {
      return ContentType.IMAGE;
    } else if (TYPE_PAGEBREAK == type) {
      return ContentType.PAGEBREAK;
    } else if (TYPE_BACKGROUND_IMAGE == type) {
      return ContentType.BACKGROUND_IMAGE;
    } else if (TYPE_SVG == type) {
      return ContentType.SVG;
    }

    return null;
  }

  private final long position;
  private final ContentType type;
  private final String text;
  private final int removedType;
  private final long parentContentRecordIndex;

  public long getPosition() {
    return position;
  }

  public ContentType getType() {
    return type;
  }

  public String getText() {
    return text;
  }
}

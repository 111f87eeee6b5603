/*
 * Describes one position of a position map: its format, content type, optional text,
 * removed-content type and parent record id. isSameAs compares two positions by type and, for text
 * only, by text.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;

import org.apache.commons.lang3.Validate;

public class PositionEntry {

  private final PositionMapFormat format;
  private final ContentType type;
  private final String text;
  final int removedType;
  /**
   * Defaults to -1 in the four-argument constructor. It is not final because the five-argument
   * constructor sets it after chaining to that constructor.
   */
  long parentId;

  public PositionEntry(
      PositionMapFormat format, ContentType type, String text, int removedType) {

    Validate.notNull(format, "Content format cannot be null");
    Validate.notNull(type, "Content type cannot be null");

    this.format = format;
    this.type = type;
    this.text = text;
    this.removedType = removedType;
    this.parentId = -1L;
  }

  public PositionEntry(
      PositionMapFormat format, ContentType type, String text, int removedType, long parentId) {
    this(format, type, text, removedType);
    this.parentId = parentId;
  }

  public int getRemovedType() {
    return removedType;
  }

  public String toString() {
    return String.format(
        "ContentFormat:%s, ContentType:%s, TextChar:%s", this.format, this.type, this.text);
  }

  public long getParentId() {
    return parentId;
  }

  public PositionMapFormat getFormat() {
    return format;
  }

  public ContentType getType() {
    return type;
  }

  /**
   * Text is exposed only for TEXT and BACKGROUND_IMAGE. Any other type returns null, even when
   * text was supplied.
   */
  public String getText() {
    if (ContentType.TEXT.equals(type)) return text;
    else if (ContentType.BACKGROUND_IMAGE.equals(type)) return text;
    return null;
  }

  /**
   * The types must match. Entries of any non-text type are then equal whatever their text, while
   * two text entries must have equal text.
   */
  public boolean isSameAs(PositionEntry another) {
    if (getType().equals(another.getType())) {
      if (!ContentType.TEXT.equals(this.getType())) {
        return true;
      }
      if (this.getText() == null && another.getText() == null) {
        return true;
      }
      if (this.getText().equals(another.getText())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    assert (false) : "hashCode not designed";
    return 42;
  }

  /**
   * A text entry counts its UTF-16 chars, so a surrogate pair gives 2. Every other type counts as
   * 1.
   */
  public long getTextLength() {
    if (ContentType.TEXT.equals(this.getType())) {
      return text.length();
    }
    // Non-text entries count as a single position
    return 1;
  }
}

package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.PositionMapException;

import java.io.IOException;

/**
 * An interface for general content traversal.
 *
 */
public interface ContentReader {

  /**
   * Close and release any references
   *
   * @throws PositionMapException
   * @throws IOException
   */
  void close() throws PositionMapException, IOException;

  /**
   * Restart at the beginning
   *
   * @throws PositionMapException
   */
  void rewind() throws PositionMapException;

  /**
   * Read the next content element.
   *
   * @return the next element, or null at the end of the content
   */
  PositionEntry next() throws PositionMapException;


  /**
   * @return whether this reader is seekable; true by default
   */
  default boolean isSeekable() {
    return true;
  }

  /**
   * Gets the current character position.
   *
   * @return The current character position.
   * @throws PositionMapException
   */
  long getPosition() throws PositionMapException;

  /**
   * Return the offset of the current element.
   *
   * @return the offset of the current element
   * @throws PositionMapException
   */
  Integer getOffset() throws PositionMapException;

  /**
   * Return the index of the current element.
   *
   * @return the index of the current element
   * @throws PositionMapException
   */
  Integer getIndex() throws PositionMapException;

  /**
   * Get the current content.
   *
   * @return the current content
   */
  PositionEntry peek();

  /**
   * Attempts to realign the two cursors.
   *
   * @param current the current YJ Content
   * @param entry the current entry
   * @param currentPosition the current YJ Position
   * @param entryPosition the current entry position
   * @return the realigned entry if realignment succeeded, null otherwise.
   * @throws com.amazon.kcfpositionmapcreator.errors.PositionMapException
   */
  PositionEntry realign(PositionEntry current, PositionEntry entry, long currentPosition, long entryPosition)
      throws PositionMapException;

  /**
   * Attempt to find a match for a YJ Content in candidate positions
   *
   *
   * @param entry the YJ content to match
   * @return the matching entry if found, null otherwise.
   */
  PositionEntry findMatch(PositionEntry entry);
}

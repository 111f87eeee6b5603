package com.amazon.kcfpositionmapcreator.core;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.kcfpositionmapcreator.util.EntityUtils;
import com.amazon.kcfpositionmapcreator.kfx.Kf8PositionMapCreator;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;
import com.amazon.kcfpositionmapcreator.model.ContentType;

import java.io.IOException;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * A class for building a Mobi to YJC page map.
 *
 */
public class Mobi8OffsetMapCreator extends PositionMapCreator {
  private static final Logger logger = Logger.getLogger(Mobi8OffsetMapCreator.class);
  public static final String WILDCARD = "*";

  public Mobi8OffsetMapCreator(String book, String yjcFile, String kf8File,
      ContentTypeSettings contentTypeSettings,
      boolean includeImage, boolean strict) {
    super(book, contentTypeSettings, "yjc-byteoffset", "mobi8-byteoffset", yjcFile, kf8File,
        includeImage, strict);
  }

  @Override
  protected Logger getLogger() {
    return logger;
  }

  /**
   * Whether the given Mobi8 entry can be ignored when matching it against the YJ content.
   */
  @Override
  protected boolean isIgnorable(PositionEntry current, PositionEntry unusedYJContent)
      throws PositionMapException {
    if (current == null) {
      return false;
    }

    // Ignore any content that has been explicitly removed
    if (ContentHelpers.isFlag4Set(current.getRemovedType())) {
      return true;
    }

    // Reject unsupported types
    if (ContentTypeValidator.isUnsupported(current.getType())) {
      throw new PositionMapException(ErrorCode.UNSUPPORTED_CONTENT_TYPE,
          "Unsupported M8 reflowable content type: " + current.getType().toString());
    }

    if (ContentType.DISPLAY_NONE.equals(current.getType())) {
      return true;
    }

    if (ContentType.TEXT.equals(current.getType())) {
      if (EntityUtils.isBlankOrIgnorable(current.getText())) {
        return true;
      }

      // check if it starts with an ignorable control character
      int next = current.getText().codePointAt(0);
      if (EntityUtils.isControl(next)) {
        return true;
      }
    }

    // ignore an additional page break, unless images are kept and the YJ content is an image
    if (unusedYJContent != null) {
      boolean unusedYJContentWasPageBreak = ContentType.PAGEBREAK.equals(unusedYJContent.getType());
      boolean currentIsPageBreak = ContentType.PAGEBREAK.equals(current.getType());
      if (!unusedYJContentWasPageBreak && currentIsPageBreak) {
        return
            keepImages && ContentType.IMAGE.equals(unusedYJContent.getType()) ? false : true;
      }
    }

    return false;
  }

  @Override
  protected void generateMap() throws PositionMapException {
    // account we started with EOF
    if (currentEntry == null) {
      return;
    }

    // if current is sitting at the last DU entry, but still have more YJC
    // content to process
    PositionEntry current = currentEntry;
    // Same end-of-content check as the Mobi7 version, but without flushing image pairs, since this
    // creator keeps no image pair builder.
    if (currentPosition == reader.getPosition()) {
      current = reader.next();
      if (current == null) {
        return;
      }
    }

    // otherwise ensure that the rest of the content can be ignored or skipped
    do {
      // In this loop, continue still runs the loop condition, so the reader advances after an
      // ignorable or skippable entry.
      if (isIgnorable(current, null) || isSkippable(current)) {
        currentPosition = reader.getPosition();
        continue;
      }

      PositionEntry match;
      if ((match = reader.findMatch(current)) == null || !(isIgnorable(match, null)
          || isSkippable(match))) {
        // a trailing wildcard entry at the end of the content is allowed when enabled
        if (this.allowTrailingWildcard && WILDCARD.equals(current.getText()) && reader.next()
            == null) {
          return;
        }
        throw new PositionMapException(ErrorCode.MORE_MOBI8_CONTENT,
            "There are more visible Mobi8 content than YJ, Content:" + current);
      }
      currentPosition = reader.getPosition();
    } while ((current = reader.next()) != null);
  }

  @Override
  protected boolean processContent(PositionEntry current, long position)
      throws org.json.JSONException, PositionMapException {
    Validate.notNull(current, "Current YJ Content cannot be null");

    // Ignore any content that is ignorable due to YJC
    while (isIgnorable(currentEntry, current)) {
      currentPosition = reader.getPosition();
      currentEntry = reader.next();
    }
    // End of Mobi8 content: the YJ entry is treated as handled and nothing is recorded for it.
    if (currentEntry == null) {
      return true;
    }

    // Record the current entry and its position
    recordEntry(currentEntry, reader.getPosition());
    currentPosition = reader.getPosition();
    long oldPosition = reader.getPosition();


    // Skip removed content (flag bit 2) that has no source id
    if (ContentHelpers.isFlag2Set(currentEntry.getRemovedType()) && currentEntry.getParentId() == -1) {
      currentEntry = reader.next();
      return false;
    }
    // Check whether the YJ content matches the current entry
    boolean matched = matches(current, currentEntry);
    if (!matched) {
      // Unlike Mobi7, realignment is always allowed after an exact match; two mismatches in a row
      // always throw.
      if (!matchedExactly) {
        throw new PositionMapException(ErrorCode.CONTENT_MISMATCH,
            "Not exact match - YJ=" + current + " at " + position + ",Mobi="
                + currentEntry + " at " + currentPosition);
      }
      PositionEntry match =
          reader.realign(current, currentEntry, position, currentPosition);
      if (match != null) {
        currentEntry = match;
        matchedExactly = false;
        return false;
      }
    }
    recordPosition(oldPosition);
    matchedExactly = true;
    // Page breaks are always emitted. Other positions are emitted only when shouldEmit accepts
    // them relative to the previous pair.
    if (current.getType().equals(ContentType.PAGEBREAK)
        || shouldEmit(position, currentPosition, lastSrcPosition, lastDestPosition,
        getFlags())) {
      emitPosition(position, currentPosition, current.getType().equals(ContentType.PAGEBREAK));
    }

    // The previous pair is updated even when nothing was emitted, so shouldEmit compares against
    // the last match, not the last emitted one.
    lastSrcPosition = position;
    lastDestPosition = currentPosition;
    currentEntry = reader.next();
    return true;
  }

  @Override
  protected boolean isPageBreak() {
    return currentEntry.getType().equals(ContentType.PAGEBREAK);
  }

  @Override
  protected int getVersion() {
    return 2;
  }

  @Override
  protected void open() throws PositionMapException, IOException {
    reader = new Kf8PositionMapCreator(input);
    currentEntry = reader.next();
  }

  @Override
  protected void close() {
  }
}

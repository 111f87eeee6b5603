package com.amazon.kcfpositionmapcreator.core;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.kcfpositionmapcreator.util.EntityUtils;
import com.amazon.kcfpositionmapcreator.kfx.Mobi7PositionMapCreator;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.positionmap.ImagePositionMapBuilder;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;
import com.amazon.kcfpositionmapcreator.model.ContentType;

import java.io.IOException;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * A class for building a Mobi to YJC page map.
 *
 */
public class Mobi7OffsetMapCreator extends PositionMapCreator {
  protected ImagePositionMapBuilder positionWriter = null;

  private static final Logger logger = Logger.getLogger(Mobi7OffsetMapCreator.class);

  public Mobi7OffsetMapCreator(String book, String yjcFile, String reflowableFile,
      ContentTypeSettings contentTypeSettings,
      boolean includeImage, boolean strict) {
    super(book, contentTypeSettings, "yjc-byteoffset", "mobi7-byteoffset", yjcFile,
        reflowableFile, includeImage, strict);

    positionWriter = new ImagePositionMapBuilder(this.writer);
  }

  @Override
  protected Logger getLogger() {
    return logger;
  }

  /**
   * Verifies that the remaining Mobi7 content can be ignored or skipped, flushing pending pairs.
   *
   * @throws PositionMapException
   */
  @Override
  public void generateMap() throws PositionMapException, org.json.JSONException {
    // account we started with EOF
    if (currentEntry == null) {
      positionWriter.flushPairs();
      return;
    }

    // if current is sitting at the last DU entry, but still have more YJC
    // content to process
    PositionEntry current = currentEntry;
    // When the last recorded position equals the reader position, the current entry was already
    // consumed by a match, so the check starts from the following entry; reaching the end here
    // means nothing is left to verify.
    if (currentPosition == reader.getPosition() && ((currentEntry = reader.next()) == null)) {
      positionWriter.flushPairs();
      return;
    }
    // otherwise ensure that the rest of the content can be ignored or skipped
    do {
      skipNonTextContent();

      current = currentEntry;
      if (currentEntry == null) {
        break;
      }

      // Visible content is only tolerated if the reader can find a matching entry elsewhere that
      // is itself ignorable or skippable; anything else means the Mobi7 side has content the YJ
      // side never consumed.
      if (!isIgnorable(current, null) && !isSkippable(current)) {
        PositionEntry match;
        if ((match =
            reader.findMatch(current)) == null || !(isIgnorable(match, null) || isSkippable(
            match))) {
          throw new PositionMapException(ErrorCode.MORE_MOBI7_CONTENT,
              "There are more visible Mobi7 content than YJ, Content:" + current);
        }
      }
      currentPosition = reader.getPosition();
    } while ((currentEntry = reader.next()) != null);
  }

  /**
   * Whether the given Mobi7 entry can be ignored when matching it against the YJ content.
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
          "Unsupported M7 content type: " + current.getType().toString());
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
        // Equivalent to returning true unless images are kept and the YJ content is an image; in
        // that case the page break is kept so it can pair with the image.
        return
            keepImages && ContentType.IMAGE.equals(unusedYJContent.getType()) ? false : true;
      }
    }

    return false;
  }

  /**
   * Try to match the current YJC content with the current MobiContent.
   *
   * @param yjcContent the current YJ content
   * @param srcPosition the position of the YJ content
   * @param monitor whether realignment may be attempted on a mismatch
   * @return true if the content was matched
   * @throws PositionMapException
   */
  public boolean tryMatch(PositionEntry yjcContent, long srcPosition, boolean monitor)
      throws PositionMapException {

    skipMatching(yjcContent);

    if (currentEntry == null) {
      return false;
    }

    currentPosition = reader.getPosition();
    long oldPosition = reader.getPosition();

    // Check whether the YJ content matches the current entry
    boolean matched = matches(yjcContent, currentEntry);
    if (!matched) {
      // Realignment is only tried while monitoring and right after an exact match; a second
      // mismatch in a row fails immediately instead of drifting further.
      if (!monitor || !matchedExactly) {
        throw new PositionMapException(ErrorCode.CONTENT_MISMATCH,
            "Not exact match - YJ=" + yjcContent + " at " + srcPosition + ",Mobi="
                + currentEntry + " at " + currentPosition);
      }
      PositionEntry match =
          reader.realign(yjcContent, currentEntry, srcPosition,
              currentPosition);
      // A successful realignment moves the cursor but records nothing; the false return tells the
      // caller to retry the same YJ content against the realigned entry.
      if (match != null) {
        currentEntry = match;
        matchedExactly = false;
        return false;
      }
    }
    // The position is recorded from before the entry is consumed, so the map points at where the
    // matched entry starts.
    recordPosition(oldPosition);
    matchedExactly = true;
    recordEntry(currentEntry, reader.getPosition());
    currentEntry = reader.next();
    return true;
  }

  @Override
  protected boolean processContent(PositionEntry current, long yjcPosition)
      throws org.json.JSONException, PositionMapException {
    boolean matched = false;
    Validate.notNull(current, "Current YJ Content cannot be null");
    try {
      matched = tryMatch(current, yjcPosition, true);
      // A false return with Mobi content left comes from a realignment: the caller retries the
      // same YJ content against the realigned entry.
      if (!matched && currentEntry != null) {
        return false;
      }
    }
    // On a mismatch, skip MOBI images when the YJ content is not an image.
    // A YJ SVG may stay unmatched unless the MOBI content is an image.
    catch (PositionMapException ex) {
      // A mismatch on a Mobi image or SVG, while the YJ content is not an image, is resolved by
      // emitting those entries as single pages and reporting no match.
      if (!ContentType.IMAGE.equals(current.getType())
          && (ContentType.IMAGE
          .equals(currentEntry.getType()) || ContentType.SVG.equals(currentEntry.getType()))) {
        skipNonTextContent();
        return false;
      } else if (!ContentType.SVG.equals(current.getType())
          || ContentType.IMAGE.equals(currentEntry.getType())) {
        throw ex;
      }
    }
    // Content left unmatched at the end of the Mobi content, or a YJ SVG left unmatched, still
    // returns true, so the caller moves on to the next YJ entry without adding a pair.
    if (!matched) {
      return true;
    }

    this.positionWriter
        .addImagePair(current, yjcPosition, getLastEntry(), currentPosition, getFlags());
    return true;
  }

  /**
   * Each Mobi image or SVG becomes a single-page entry with no YJ partner. Pending pairs are
   * flushed even when no images were skipped.
   */
  private void skipNonTextContent() throws PositionMapException, org.json.JSONException {
    // when encountered images in MOBI, skip YJC entries until next non-image
    // element
    while (currentEntry != null && (ContentType.IMAGE
        .equals(currentEntry.getType()) || ContentType.SVG.equals(currentEntry.getType()))) {
      currentPosition = reader.getPosition();
      this.positionWriter.addSinglePage(currentEntry, currentPosition);
      currentEntry = reader.next();
      if (currentEntry == null) {
        break;
      }
      // Ignorable entries after an image are consumed with no YJ context, so extra page breaks are
      // not dropped here.
      skipMatching(null);
    }
    this.positionWriter.flushPairs();
  }

  public void skipMatching(PositionEntry yjcContent) throws PositionMapException {
    // Ignore any content that is ignorable - it will never appear in the map
    while (isIgnorable(currentEntry, yjcContent)) {
      currentPosition = reader.getPosition();
      currentEntry = reader.next();
    }
  }

  @Override
  protected boolean isPageBreak() {
    // Assumes currentEntry is not null.
    return currentEntry.getType().equals(ContentType.PAGEBREAK);
  }

  @Override
  protected int getVersion() {
    return 1;
  }

  @Override
  protected void open() throws PositionMapException, IOException {
    reader = new Mobi7PositionMapCreator(input);
    currentEntry = reader.next();
  }

  @Override
  protected void close() {
  }
}

/*
 * Subclasses choose the mobi type and the position map format. The cursor dumps the book into a
 * directory named after the mobi type under the converter output location, then loads that dump
 * through DumpChunkReader. Each next call advances the chunk and offset state and builds a
 * PositionEntry for the token found there. getPosition, getOffset and getIndex turn the same state
 * into byte measures in the dump's charset. realign and findMatch reread an '&' at the current
 * offset as an HTML entity of another length when the two content streams differ. Because all of
 * these share that state, they need a current chunk, which exists only after next has returned a
 * non-null entry.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.util.ConverterSettings;
import com.amazon.kcfpositionmapcreator.util.EntityUtils;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.mobi.config.MobiFileType;
import com.amazon.mobi.dump.MobiContentDumperMain;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Walks a mobi content dump one position at a time: one per media chunk, and one per character,
 * surrogate pair or HTML entity in a text chunk. The constructor runs the dumper straight away
 * through open().
 */
public abstract class MobiCursor implements ContentReader {

  private final String mobiPath;
  private DumpChunkReader dump;
  private String dumpDir;
  /**
   * Length in chars of the token at offset: 1 for a plain char, 2 for a surrogate pair, or the
   * entity length. moveNext advances offset by this amount.
   */
  private int tokenLength = 0;
  private int offset = 0;
  /**
   * Offset of the token before the current one. After a chunk change it still holds the last
   * offset in the old chunk, which getIndex reads together with previousChunk.
   */
  private int previousOffset = 0;
  private ContentChunk currentChunk;
  private ContentChunk previousChunk;
  private PositionEntry currentEntry;
  /**
   * These three fields cache the bytes from the chunk start up to byteOffsetIndex for the chunk at
   * chunkPosition. This lets getPosition encode only the chars passed since its last call.
   */
  private long bytePosition = 0;
  private int byteOffsetIndex = 0;
  private long chunkPosition = 0;

  public MobiCursor(String mobipath) throws PositionMapException, IOException {
    this.mobiPath = mobipath;
    this.currentEntry = null;
    // Calling open() here creates the dump directory; calling it again fails because mkdir
    // returns false when the directory already exists.
    open();
  }

  @Override
  public void close() throws PositionMapException, IOException {
    currentChunk = null;
    previousChunk = null;
  }

  private void open() throws PositionMapException, IOException {
    dumpDir = dumpMobi();
    dump = new DumpChunkReader(dumpDir, getMobiType());
    currentChunk = null;
    previousChunk = null;
  }

  private String dumpMobi() throws PositionMapException, IOException {
    File tempDir = new File(ConverterSettings.getOutputFile(), getMobiType().toString());
    // mkdir also returns false when the parent output directory is missing, so that directory must
    // already exist.
    if (!tempDir.mkdir()) {
      throw new IOException("Could not create temp directory" + tempDir.getAbsolutePath());
    }

    String[] args =
        new String[] {mobiPath, getMobiType().toString(), tempDir.getAbsolutePath()};

    // The dumper runs in-process through its main method, with the book path, type and target
    // directory as arguments. Any exception it throws becomes MOBI_DUMP_FAILED.
    try {
      MobiContentDumperMain.main(args);
    } catch (Exception e) {
      throw new PositionMapException(ErrorCode.MOBI_DUMP_FAILED, "Mobi dumping failed", e);
    }
    return tempDir.getAbsolutePath();
  }

  /**
   * Has no effect, because DumpChunkReader has no way back, so the walk only moves forward.
   */
  @Override
  public void rewind() throws PositionMapException {}

  @Override
  public boolean isSeekable() {
    // Seeking is offered only when the dump records carried source ids.
    return dump.hasSourceIds();
  }

  @Override
  public PositionEntry next() throws PositionMapException {
    currentEntry = buildEntry();
    return currentEntry;
  }

  private PositionEntry buildEntry() throws PositionMapException {
    ContentChunk currentChunk = moveNext();

    // A null chunk means the dump is exhausted, and next then returns null.
    if (currentChunk == null) return null;

    // The local currentChunk is the same object that moveNext stored in the field, so reading the
    // type through the field looks at the same chunk.
    ContentType type = this.currentChunk.getType();
    // Each media chunk gives exactly one entry with no text. The next moveNext then loads the
    // following chunk without looking at offset.
    if (ContentType.IMAGE.equals(type)) {
      return new PositionEntry(
          getContentFormat(),
          ContentType.IMAGE,
          null,
          currentChunk.getRemovedType(),
          currentChunk.getParentContentRecordIndex());
    } else if (ContentType.PAGEBREAK.equals(type)) {
      return new PositionEntry(
          getContentFormat(),
          ContentType.PAGEBREAK,
          null,
          currentChunk.getRemovedType(),
          currentChunk.getParentContentRecordIndex());
    } else if (ContentType.BACKGROUND_IMAGE.equals(type)) {
      return new PositionEntry(
          getContentFormat(),
          ContentType.BACKGROUND_IMAGE,
          null,
          currentChunk.getRemovedType(),
          currentChunk.getParentContentRecordIndex());
    } else if (ContentType.SVG.equals(type)) {
      return new PositionEntry(
          getContentFormat(),
          ContentType.SVG,
          null,
          currentChunk.getRemovedType(),
          currentChunk.getParentContentRecordIndex());
    }

    // A text token starts at offset. tokenLength is reset to 1 and widened below, so that the next
    // moveNext steps past the whole token.
    String text = currentChunk.getText();
    char currentChar = text.charAt(offset);
    tokenLength = 1;

    // An '&' whose reported entity length is not 1 gives one TEXT entry holding the decoded
    // entity. For example, a length of 5 at offset 3 takes substring(3, 8), and the next token
    // starts at 8. A length of 1 falls through, and the '&' is emitted alone.
    if (currentChar == '&') {
      int entityLength =
          EntityUtils.entityLengthAt(text, offset, ErrorCode.MOBI8_ITERATION_ERROR);
      if (entityLength != 1) {
        tokenLength = entityLength;
        String entity = text.substring(offset, offset + tokenLength);
        return new PositionEntry(
            getContentFormat(),
            ContentType.TEXT,
            EntityUtils.decodeHtmlEntity(entity),
            currentChunk.getRemovedType(),
            currentChunk.getParentContentRecordIndex());
      }
    }

    String currentText = null;
    // The two chars of a surrogate pair form one position, so a character outside the BMP is never
    // split in two.
    if (EntityUtils.isSurrogatePairAt(text, offset, ErrorCode.UNSUPPORTED_ENCODING)) {
      currentText = text.substring(offset, offset + 2);
      tokenLength = 2;
    } else {
      currentText = String.valueOf(currentChar);
    }

    return new PositionEntry(
        getContentFormat(),
        ContentType.TEXT,
        currentText,
        currentChunk.getRemovedType(),
        currentChunk.getParentContentRecordIndex());
  }

  /**
   * Works only when the current char is '&' and the current token is shorter than 4 chars. It
   * tries matchEntity with indexes 0 to 8. It returns null as soon as a decoded entity equals the
   * YJ text; otherwise it returns a Mobi entry holding the last decoded value, which can be null.
   * Every other case throws CONTENT_MISMATCH, naming both entries and their positions left and
   * right.
   */
  @Override
  public PositionEntry realign(
      PositionEntry yjPosition, PositionEntry mobiPosition, long left, long right)
      throws PositionMapException {
    String text = currentChunk.getText();
    String decodedEntity;

    if (text.charAt(offset) == '&' && tokenLength < 4) {
      // A failed match leaves a one-char token. Each successful matchEntity overwrites
      // tokenLength, so after the loop it holds the length of the last match.
      tokenLength = 1;
      decodedEntity = null;
      for (int i = 0; i < 9; i++) {
        decodedEntity = matchEntity(text, i);
        if (decodedEntity != null && decodedEntity.equals(yjPosition.getText())) {
          return null;
        }
      }

      return new PositionEntry(
          mobiPosition.getFormat(),
          mobiPosition.getType(),
          decodedEntity,
          mobiPosition.getRemovedType(),
          mobiPosition.getParentId());
    }

    throw new PositionMapException(
        ErrorCode.CONTENT_MISMATCH,
        "Not exact match - YJ="
            + yjPosition
            + " at "
            + left
            + ",Mobi="
            + mobiPosition
            + " at "
            + right);
  }

  /**
   * Builds an entry with the YJ entry's format, type, removed type and parent id, but with the
   * first entity at offset that decodes as its text. It returns null when the current char is not
   * '&' or when none of the indexes 0 to 8 decodes.
   */
  @Override
  public PositionEntry findMatch(PositionEntry yjEntry) {
    String text = currentChunk.getText();
    if (text.charAt(offset) != '&') return null;
    if (offset >= text.length()) {
      return null;
    }

    String decodedEntity = null;
    for (int i = 0; i < 9; i++) {
      decodedEntity = matchEntity(text, i);
      if (decodedEntity != null) {
        return new PositionEntry(
            yjEntry.getFormat(),
            yjEntry.getType(),
            decodedEntity,
            yjEntry.getRemovedType(),
            yjEntry.getParentId());
      }
    }

    return null;
  }

  /**
   * Sets tokenLength for any length other than 1, even when decoding then fails. A missing ';' is
   * added before decoding, so "&amp" is decoded as "&amp;". A decode failure is swallowed and
   * gives null.
   */
  private String matchEntity(String text, int entityIndex) {
    int entityLen = EntityUtils.isEntityAt(text, offset, entityIndex + 1);
    if (entityLen == 1) {
      return null;
    }

    tokenLength = entityLen;
    String entity = text.substring(offset, offset + tokenLength);
    if (!entity.endsWith(";")) entity = entity.concat(";");
    try {
      return EntityUtils.decodeHtmlEntity(entity);
    } catch (PositionMapException e) {
    }
    return null;
  }

  private ContentChunk moveNext() {
    // Every move keeps the chunk it leaves.
    previousChunk = currentChunk;

    // On the first call nothing is loaded yet, so the first chunk is fetched with offset 0.
    if (currentChunk == null) {
      currentChunk = loadNextChunk();
      return currentChunk;
    }

    ContentType type = this.currentChunk.getType();
    if (ContentType.IMAGE.equals(type)
        || ContentType.PAGEBREAK.equals(type)
        || ContentType.BACKGROUND_IMAGE.equals(type)
        || ContentType.SVG.equals(type)) {
      currentChunk = loadNextChunk();
      return currentChunk;
    }

    // The cursor stays in the chunk while another token fits. With text length 5 and tokenLength
    // 1, offset 3 moves to 4; from offset 4 the next chunk is loaded. tokenLength stays 0 until
    // buildEntry measures the new token.
    String text = currentChunk.getText();
    if (offset + tokenLength < text.length()) {
      previousOffset = offset;
      offset += tokenLength;
      tokenLength = 0;
      return currentChunk;
    }

    currentChunk = loadNextChunk();
    return currentChunk;
  }

  /**
   * Saves the offset being left so that getIndex can still measure the last char of the previous
   * chunk. At the end of the dump it returns null.
   */
  private ContentChunk loadNextChunk() {
    previousOffset = offset;
    offset = 0;
    tokenLength = 0;
    return dump.nextChunk();
  }

  /**
   * Returns the chunk position plus the byte length of the chunk text before offset, encoded in
   * the dump charset, or UTF-8 when there is none. The running total resets when the chunk
   * position changes, and only chars from byteOffsetIndex to offset are added, so offset must only
   * grow within a chunk. For example, UTF-8 text "aé" at position 100 with offset 2 gives 100 + 3
   * = 103.
   */
  @Override
  public long getPosition() throws PositionMapException {
    int byteIndex;
    try {
      String currentSubstringBeforeThisOffset = currentChunk.getText();

      Charset charset = dump.getCharset();

      if (chunkPosition != currentChunk.getPosition()) {
        bytePosition = 0;
        byteOffsetIndex = 0;
      }

      if (byteOffsetIndex != offset) {
        if (charset != null) {
          byteIndex =
              currentSubstringBeforeThisOffset.substring(byteOffsetIndex, offset).getBytes(charset).length;
        } else {
          byteIndex =
              currentSubstringBeforeThisOffset.substring(byteOffsetIndex, offset).getBytes("UTF-8").length;
        }

        bytePosition += byteIndex;
        byteOffsetIndex = offset;
      }
      chunkPosition = currentChunk.getPosition();
      return currentChunk.getPosition() + bytePosition;
    } catch (UnsupportedEncodingException e) {
      throw new PositionMapException(
          ErrorCode.BAD_MOBI7_FILE, "Encoding issue", e);
    }
  }

  /**
   * Returns the encoded byte size of the single char at offset in the current chunk, for example 1
   * for 'a' or 2 for 'é' in UTF-8. getIndex measures previousOffset in previousChunk the same way
   * and gives 0 when there is no previous chunk.
   */
  @Override
  public Integer getOffset() throws PositionMapException {
    return byteLengthAt(currentChunk, offset);
  }

  @Override
  public Integer getIndex() throws PositionMapException {
    return byteLengthAt(previousChunk, previousOffset);
  }

  /**
   * The parameter hides the field of the same name, so both getOffset and getIndex can pass in
   * their own chunk.
   */
  private Integer byteLengthAt(ContentChunk currentChunk, int byteOffset)
      throws PositionMapException {
    try {
      if (currentChunk == null) {
        return 0;
      }

      String currentSubstringBeforeThisOffset = currentChunk.getText();

      Charset charset = dump.getCharset();

      int currentByteSize;
      if (charset != null) {
        currentByteSize = currentSubstringBeforeThisOffset
                .substring(byteOffset, byteOffset + 1)
                .getBytes(charset)
                .length;
      } else {
        currentByteSize = currentSubstringBeforeThisOffset
                .substring(byteOffset, byteOffset + 1)
                .getBytes("UTF-8")
                .length;
      }

      return currentByteSize;
    } catch (UnsupportedEncodingException e) {
      throw new PositionMapException(
          ErrorCode.BAD_MOBI7_FILE, "Encoding issue - unable to calculate correct character Bytes", e);
    }
  }

  @Override
  public PositionEntry peek() {
    return currentEntry;
  }

  /**
   * Called from the constructor through open, before a subclass's own constructor body runs, so an
   * override must not depend on subclass fields being set.
   */
  protected abstract MobiFileType getMobiType();

  protected abstract PositionMapFormat getContentFormat();
}

/*
 * Reads the JSON files that a mobi content dumper wrote into a directory and hands out their
 * records as ContentChunks, in file order. The constructor does all the loading. It picks the "m7"
 * or "m8" prefix from the mobi type and reads the encoding from the prefix's metadata file. It
 * checks that encoding against the supported list, then parses the data array of "<prefix>_0.json"
 * into the chunk list. Callers then pull chunks one by one through nextChunk, and can ask for the
 * charset and whether any record carried a source id.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.util.JsonFileLoader;
import com.amazon.mobi.config.MobiFileType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class DumpChunkReader {

  /**
   * The metadata encoding is lower-cased before it is looked up here, so "UTF-8" or "Windows-1252"
   * also pass.
   */
  private static final List<String> SUPPORTED_ENCODINGS;

  static {
    List<String> supported = new ArrayList<>();
    supported.add("utf-8");
    supported.add("windows-1252");
    SUPPORTED_ENCODINGS = Collections.unmodifiableList(supported);
  }

  private final String dumpDir;
  private final String filePrefix;
  private final MobiFileType mobiType;
  private final List<ContentChunk> chunks;

  /**
   * Index of the chunk last handed out. It starts at -1, so the first nextChunk call returns index
   * 0.
   */
  private int cursor;

  private static final String CONTENT_KEY = "content";
  private static final String TYPE_KEY = "type";
  private static final String POSITION_KEY = "position";
  private static final String DATA_KEY = "data";
  private static final String REMOVED_CONTENT_TYPE_KEY = "removed_content_type";
  private static final String ENCODING_KEY = "encoding";
  private static final String SOURCE_ID_KEY = "source_id";

  private final String metadataName;

  private Charset charset = null;
  /**
   * Becomes true as soon as any record has a source_id. MobiCursor offers seeking only in that
   * case.
   */
  private boolean hasSourceIds = false;

  public DumpChunkReader(String dumpDir, MobiFileType mobiType) throws PositionMapException {
    this.dumpDir = dumpDir;
    this.mobiType = mobiType;
    this.filePrefix = computeFilePrefix();
    this.metadataName = toMetadataName(this.filePrefix);
    this.cursor = -1;
    this.chunks = new ArrayList<>();
    loadChunks();
  }

  private String toMetadataName(String filePrefix) {
    return filePrefix + "_metadata";
  }

  private String computeFilePrefix() {
    if (MobiFileType.MobiTypeMobi7.equals(mobiType)) {
      return "m7";
    } else if (MobiFileType.MobiTypeKF8.equals(mobiType)) {
      return "m8";
    } else {
      // Validate.isTrue(false, ...) always throws IllegalArgumentException, so the return below is
      // never reached and only satisfies the compiler.
      Validate.isTrue(false, "Invalid mobi file type");
      return "";
    }
  }

  private void loadChunks() throws PositionMapException {
    File filepath = new File(dumpDir, filePrefix + "_0.json");
    File metadataPath = new File(dumpDir, this.metadataName + ".json");

    String encoding = null;

    // The metadata file is parsed with a null encoding because the encoding comes from that file
    // itself. The file must contain an "encoding" string, since the value is lower-cased before
    // the check.
    encoding = readEncoding(metadataPath);
    if (!SUPPORTED_ENCODINGS.contains(encoding.toLowerCase())) {
      throw new PositionMapException(
          ErrorCode.UNSUPPORTED_ENCODING,
          "Mobi dumper contains encoding as "
              + encoding
              + " but suppoerted encodings are "
              + SUPPORTED_ENCODINGS.toString());
    }

    charset = Charset.forName(encoding);

    // The top-level object must hold its records under "data". A missing key is reported as
    // MOBI_DUMP_INVALID rather than failing later inside the loop.
    JSONArray data = (JSONArray) parseDump(filepath, encoding).get(DATA_KEY);
    if (data == null) {
      throw new PositionMapException(
          ErrorCode.MOBI_DUMP_INVALID, "Found null data while reading dump file");
    }

    for (Object obj : data) {
      JSONObject pair = (JSONObject) obj;
      long position = ((Long) pair.get(POSITION_KEY)).longValue();
      long type = ((Long) pair.get(TYPE_KEY)).longValue();
      String content = ((String) pair.get(CONTENT_KEY));
      // removed_content_type and source_id are optional. If they are absent, they become 0 and -1.
      long removedType = 0;
      Object currentRemovedType = pair.get(REMOVED_CONTENT_TYPE_KEY);

      if (currentRemovedType != null) {
        removedType = ((Long) currentRemovedType).longValue();
      }

      long sourceId = -1;
      Object currentSourceIdType = pair.get(SOURCE_ID_KEY);
      if (currentSourceIdType != null) {
        sourceId = ((Long) currentSourceIdType).longValue();
        hasSourceIds = true;
      }

      // The removed type is narrowed from long to int, and the source id becomes the chunk's
      // parent content record index.
      ContentChunk ch = new ContentChunk(position, type, content, (int) removedType, sourceId);
      this.chunks.add(ch);
    }
  }

  /**
   * Failures to read and failures to parse are both reported as MOBI_DUMP_INVALID, with the
   * original exception kept as the cause.
   */
  private JSONObject parseDump(File filepath, String encoding) throws PositionMapException {
    JSONObject parsed = null;
    try {
      parsed = JsonFileLoader.loadJson(filepath, encoding);
    } catch (IOException e) {
      throw new PositionMapException(ErrorCode.MOBI_DUMP_INVALID, "Error reading dump file", e);
    } catch (ParseException e) {
      throw new PositionMapException(
          ErrorCode.MOBI_DUMP_INVALID, "Error parsng dump content", e);
    }
    return parsed;
  }

  private String readEncoding(File metadataPath) throws PositionMapException {
    JSONObject parsed = parseDump(metadataPath, null);
    return (String) parsed.get(ENCODING_KEY);
  }

  /**
   * The cursor is not advanced once the end is reached, so every later call also returns null. For
   * example, with 2 chunks the calls return chunk 0, chunk 1, null, null.
   */
  public ContentChunk nextChunk() {
    if (cursor + 1 >= chunks.size()) {
      return null;
    }

    return chunks.get(++cursor);
  }

  public Charset getCharset() {
    return charset;
  }

  public boolean hasSourceIds() {
    return hasSourceIds;
  }
}

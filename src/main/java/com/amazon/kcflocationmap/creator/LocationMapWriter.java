/*
 * Base for the writers that turn a map from location number to LocationEntry into stored output.
 * Subclasses compute the map in create and pass it to writeLocationMap. That method either adds
 * the locations to the book's index and sets the book's flag, or serializes the index to
 * locationMapPath, or writes a bracketed text list to locationMapPath. The index-based paths parse
 * each entry's id and offset as longs, while the text path parses them as ints.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kcflocationmap.exception.LocationMapException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * This abstract class represents generic Location map dumper for KFX format.
 */
public abstract class LocationMapWriter {

  protected final String tempDir;
  protected final String mobiPath;
  protected final String locationMapPath;
  protected final DocumentModel sdk;

  protected static final Logger logger = Logger.getLogger(LocationMapWriter.class);

  /**
   * Only sdk is checked. The paths are stored as given and may be null; the factory passes a null
   * output path when there is no fifth argument.
   */
  public LocationMapWriter(DocumentModel sdk, String tempDir, String mobi, String yj) {
    // Using commons-lang3 APIs for validations
    Validate.notNull(sdk, "SDK Instance cannot be null");
    this.sdk = sdk;
    this.tempDir = tempDir;
    this.mobiPath = mobi;
    this.locationMapPath = yj;
  }

  protected void writeLocationMap(Map<Integer, LocationEntry> locationToPositionMap, SerializeFormat format) 
      throws LocationMapException, KafException {
    // Only the in-place format does not use locationMapPath; the other two formats write to it.
    if (SerializeFormat.INPLACE_DB_SERIALIZE_FORMAT == format) { 
      saveToDatabase(locationToPositionMap);
    } else {
      writeByFormat(locationToPositionMap, format);
    }
  }

  private void writeByFormat(Map<Integer, LocationEntry> locationToPositionMap, 
      SerializeFormat format) throws LocationMapException, KafException {
    if(format == SerializeFormat.SDK_FILE_SERIALIZE_FORMAT) {
      saveToSdkFile(locationToPositionMap);
      return;
    }

    // Example: location 1 at id 42, offset 0 gives the line "{ location: 1, position:{ id: 42,
    // offset: 0 } },". Entries follow the map's iteration order, and every one, including the
    // last, ends with a comma.
    StringBuilder contents = new StringBuilder();
    contents.append("[\n{\n");
    contents.append("locations: [\n");
    for (Map.Entry<Integer, LocationEntry> e : locationToPositionMap.entrySet()) {
      LocationEntry entry = e.getValue();
      contents.append("    { location: " + e.getKey()
          + ", position:{ id: " + Integer.valueOf(entry.getId()) + ", ");
      contents.append("offset: " + Integer.valueOf(entry.getOffset()) + " } },\n");
    }
    contents.append("]\n");
    contents.append("}\n]");
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(
                                  new FileWriter(locationMapPath));
      writer.write(contents.toString());
      writer.flush();
    } catch (IOException e) {
      // The IOException is not attached as a cause; only the path appears in the message.
      throw new LocationMapException(
                                     "Could not write the location map into given file=" + locationMapPath);
    } finally {
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
        // ignore
      }
    }
  }

  protected void saveToDatabase(Map<Integer, LocationEntry> locationToPositionMap) throws KafException, LocationMapException {
    //Step 1: Add locations to the SDK index
    storeLocations(locationToPositionMap);
    
    //Step 2: Set location flag = true
    try {
      // Runs only after storeLocations has succeeded, and any failure here is reported without its
      // cause.
      sdk.setFlag(true);
    } catch (Exception e) {
      throw new LocationMapException("Could not save to DB");
    }
  }

  protected void saveToSdkFile(Map<Integer, LocationEntry> locationToPositionMap) throws KafException {
    storeLocations(locationToPositionMap);
    sdk.getIndex().serializeTo(locationMapPath);
  }

  private void storeLocations(Map<Integer, LocationEntry> locationToPositionMap) throws KafException
  {
    // A raw list because createLocation returns a plain Object; each entry is built from the
    // parsed offset and id.
    List locationMapEntryList = new ArrayList<>();
    for(Map.Entry<Integer, LocationEntry> entry : locationToPositionMap.entrySet()) {
      LocationEntry locationEntry = entry.getValue();
      OffsetType offsetType = sdk.getCatalog().createOffset(Long.parseLong(locationEntry.getOffset()));
      Object locationMapEntry = sdk.getCatalog().createLocation(Long.parseLong(locationEntry.getId()),
          offsetType);
      locationMapEntryList.add(locationMapEntry);
    }

    // All locations are added in one call after every entry is built, so a parse failure adds
    // none.
    sdk.getIndex().addLocations(locationMapEntryList);
  }

  public abstract void create(SerializeFormat format) throws LocationMapException, KafException;
}

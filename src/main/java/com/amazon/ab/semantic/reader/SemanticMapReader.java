/*
 * Loads an Ion semantic map file once, at construction, and hands out its top-level entries one at
 * a time as (SemanticModel, YjSemanticModel) pairs. The constructor picks the path, reads the
 * whole datagram and keeps an iterator over it. Each readNext call consumes one struct, reads the
 * semantic type, the format's value column and the YJ fields, validates them and returns the pair.
 * Reading is single pass, and failures surface as WrappedSemanticException with
 * ERROR_IN_FILE_FATAL.
 */
package com.amazon.ab.semantic.reader;

import com.amazon.error.UncheckedLoggingException;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.util.text.IonValueStrings;
import com.amazon.semantic.error.SemanticError;
import com.amazon.semantic.error.WrappedSemanticException;
import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.semantic.model.SemanticType;
import com.amazon.yj.ion.tool.IonFileReader;
import com.amazon.kfx.features.Pair;

import java.io.IOException;
import java.util.Iterator;

public class SemanticMapReader implements SemanticMapSource {

  private IonDatagram ionEntries;
  private BookFormat bookFormat;
  /**
   * Advanced only by readNext; once it is exhausted, every later call returns null.
   */
  private Iterator<IonValue> entryIterator;
  private String mapPath;
  /**
   * Passed to IonFileReader with the path; it is true whenever semantic_mapping_dir is set, even
   * when an explicit path was given.
   */
  private boolean fromEnvDir;

  private final static String SEMANTIC_TYPE_KEY = "semantic_type";
  private final static String LOCATION_KEY = "yj_location";
  private final static String PREFIX_KEY = "yj_prefix";


  private final static String YJ_SEMANTIC_TYPE_KEY = "yj_semantic_type";
  private final static String YJ_VALUE_TYPE_KEY = "yj_value_type";

  private final static String EPUB_VALUE_KEY = "epub_value";


  /**
   * bookFormat is assigned before resolvePath because defaultPath reads it, and the path must be
   * resolved before loadEntries reads mapPath and fromEnvDir.
   */
  public SemanticMapReader(BookFormat bookFormat) throws WrappedSemanticException{
    this.bookFormat = bookFormat;
    resolvePath(null);
    loadEntries();
  }

  public SemanticMapReader(String path, BookFormat bookFormat) throws WrappedSemanticException{
    this.bookFormat = bookFormat;
    resolvePath(path);
    loadEntries();
  }

  public BookFormat getBookFormat() {
    return bookFormat;
  }

  private void loadEntries() {
    try {
      // Ion parse failures and I/O failures both become the same fatal semantic error, with the
      // cause kept.
      ionEntries = IonFileReader.readIonFile(mapPath,fromEnvDir);
      entryIterator = ionEntries.iterator();
    } catch (IonException e) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL, e);
    } catch (IOException e) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL, e);
    }
  }

  private void resolvePath(String path) {
    // Example: with semantic_mapping_dir set to dir/ and no explicit path, mapPath becomes
    // dir/data/semanticmap.ion. The strings are joined directly, so the variable needs its own
    // trailing separator.
    String envDir = System.getenv().get("semantic_mapping_dir");
    fromEnvDir =  envDir != null;
    if(path == null) {
      if(envDir != null) {
        mapPath = envDir + defaultPath();
      }else {
        mapPath = defaultPath();
      }
    }else {
      mapPath = path;
    }
  }

  private String defaultPath() {
    if(bookFormat == BookFormat.EPUB) {
      return "data/semanticmap.ion";
    } else {
      return "data/semanticmap.ion";

    }
  }

  @Override
  public Pair<SemanticModel,YjSemanticModel> readNext() {
    try {
      if (!entryIterator.hasNext()) {
        return null;
      } else {
        IonValue anEntry = entryIterator.next();
        // Every top-level value must be a struct; any other type aborts the read as a fatal file
        // error.
        if (anEntry.getType() != IonType.STRUCT) {
          throw new WrappedSemanticException(
              SemanticError.ERROR_IN_FILE_FATAL,
              "Error loading the ion based map");
        } else {
          IonStruct entry = (IonStruct) anEntry;

          String semanticTypeString = IonValueStrings.stringOf(entry.get
              (SEMANTIC_TYPE_KEY));
          // A null semantic type is rejected in validateEntry, whose message quotes the raw
          // semantic_type string.
          SemanticType semanticType = SemanticType.getSemanticType(semanticTypeString);

          String representationType = bookFormat.getType();

          // For EPUB the value column is epub_value, and the standard mark is read from the
          // annotation on that same field.
          String representationValueKey = getEpubValueKey();
          boolean isStandard = hasStandardFlag(entry, representationValueKey);
          String representationValue = IonValueStrings.stringOf(entry.get(representationValueKey));

          SemanticModel semanticModel = new SemanticModel(semanticType, representationType,
              representationValue, isStandard);

          String yjLocation = IonValueStrings.stringOf(entry.get(LOCATION_KEY));
          String prefix = IonValueStrings.stringOf(entry.get(PREFIX_KEY));
          String yjSemanticType = IonValueStrings.stringOf(entry.get(YJ_SEMANTIC_TYPE_KEY));
          String yjValueType = IonValueStrings.stringOf(entry.get(YJ_VALUE_TYPE_KEY));

          YjSemanticModel yjSemanticModel =
              new YjSemanticModel(semanticType, yjLocation, prefix, yjSemanticType, yjValueType);

          // Validation runs once both models exist, so one check covers both sides;
          // yj_semantic_type is not among the checked fields.
          validateEntry(semanticModel, yjSemanticModel, semanticTypeString);
          return Pair.of(semanticModel,yjSemanticModel);
        }
      }
    }catch(UncheckedLoggingException u) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL,
          u.getMessage());
    }
  }

  /**
   * True only when the value field carries the Ion annotation standard: epub_value: standard::"x"
   * gives true, while a bare string gives false.
   */
  private boolean hasStandardFlag(IonStruct entry, String representationValueKey) {
    IonValue ionValue = entry.get(representationValueKey);
    if(ionValue.hasTypeAnnotation("standard")) {
      return true;
    }
    return false;
  }

  private String getEpubValueKey() {
    if(bookFormat == BookFormat.EPUB) {
      return EPUB_VALUE_KEY;
    }
    return null;
  }

  private void validateEntry(SemanticModel semanticModel, YjSemanticModel yjSemanticModel, String prefix) {
    if (semanticModel.getSemanticType() == null) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL, "invalid data in semantic file: " + prefix);
    }
    // The format side needs both its value and its representation. On the YJ side, prefix,
    // location and value type are required.
    if(semanticModel.getRepresentationValue() == null || semanticModel.getRepresentation() == null) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL, "invalid data in semantic file for source " );
    }
    if(yjSemanticModel.getPrefix() == null || yjSemanticModel.getYjLocation() == null
        || yjSemanticModel.getYjValueType() == null) {
      throw new WrappedSemanticException(SemanticError.ERROR_IN_FILE_FATAL, "invalid data in semantic file for YJ " );
    }
  }

}

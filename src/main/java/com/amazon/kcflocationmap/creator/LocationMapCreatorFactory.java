/*
 * Opens the book once and picks a location map writer for it. Fixed-layout books get
 * FixedLayoutLocationWriter. Books whose mobi file is a Mobi7, master mobi or EMM file get
 * MobiLocationWriter, and all others go to Mobi8LocationDumper.create.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kcflocationmap.book.FixedLayoutDetector;
import com.amazon.kcflocationmap.exception.LocationMapException;
import com.amazon.kcflocationmap.validation.YjBookLoader;
import com.amazon.L.reader.FileTypeFacade;

import org.apache.log4j.Logger;

/**
 * This is a factory that returns correct flavor of location map dumper for this
 * book.
 */
public class LocationMapCreatorFactory {

  private static final Logger logger = Logger.getLogger(LocationMapCreatorFactory.class);

  public static LocationMapWriter create(String yjPath, String tempDir, 
      String mobiPath, String yjMobiLocMap, String outputFile) throws LocationMapException, KafException {

    DocumentModel sdkInstance = YjBookLoader.openYjBook(yjPath);
    boolean isFixedLayoutBook = FixedLayoutDetector.isFixedLayout(sdkInstance);

    logger.info("YJ file: " + yjPath + "; isFixedLayout: " + isFixedLayoutBook);

    if (isFixedLayoutBook) {
      // The arguments are shifted one slot against the constructor's names: mobiPath fills
      // tempDir, the position map path fills mobiPath, and the output file becomes
      // locationMapPath.
      return new FixedLayoutLocationWriter(sdkInstance, mobiPath, yjMobiLocMap, outputFile);
    }

    FileTypeFacade.FileKind fileKind = FileTypeFacade.getFileKind(mobiPath);
    if (FileTypeFacade.FileKind.FileTypeMobi7.equals(fileKind)
        || FileTypeFacade.FileKind.FileTypeMasterMobi.equals(fileKind)
        || FileTypeFacade.FileKind.FileTypeEMM.equals(fileKind)) {

      // Uses the same shifted order, so MobiLocationWriter parses the position map path as its
      // mobiPath.
      return new MobiLocationWriter(sdkInstance, mobiPath, yjMobiLocMap, outputFile);

    } else {
      return Mobi8LocationDumper.create(sdkInstance, tempDir, mobiPath, yjMobiLocMap, outputFile);
    }
  }
}

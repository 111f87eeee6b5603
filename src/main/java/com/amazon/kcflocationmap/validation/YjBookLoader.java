/*
 * Opens a book file as a DocumentModel through the native library, and tells whether a path is a
 * KDF file. A path ending in .yj is loaded directly. Any other path is taken as a file inside a
 * KDF directory, whose SQLite storage is opened from the grandparent directory.
 */
package com.amazon.kcflocationmap.validation;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kcflocationmap.creator.LocationMapCreatorFactory;
import com.amazon.kcflocationmap.exception.LocationMapException;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

public class YjBookLoader {

  /**
   * Logs under the LocationMapCreatorFactory category, not under this class.
   */
  private static final Logger logger = Logger.getLogger(LocationMapCreatorFactory.class);

  public static DocumentModel openYjBook(String yjFilePath) throws LocationMapException, KafException {
    
    Validate.notBlank(yjFilePath, "YJ file path cannot be null");
    
    logger.info("KFX sdk is being initialized for " + yjFilePath);
    File file = new File(yjFilePath);
    if(!file.isFile()) {
      throw new LocationMapException("Given YJ file is not present or not a file itself: " + yjFilePath);
    }
    
    NativeLibrary nativeLibrary = NativeLibrary.getInstance();
    DocumentModel sdkInstance = null;
    
    // The suffix check is case-sensitive, so a path ending in .YJ takes the KDF branch.
    if (yjFilePath.endsWith(".yj")) {
      sdkInstance = nativeLibrary.getBookFactory().loadBook(yjFilePath);
    } else {
      
      // The KDF storage is opened from the parent of the containing directory,
      // named after the containing directory
      String containingDirPath = FilenameUtils.getFullPathNoEndSeparator(yjFilePath);
      // Example: for /books/mybook/book.kdf, storage named mybook is opened in /books.
      String kdfFileName = FilenameUtils.getBaseName(containingDirPath);
      String parentDirPath = FilenameUtils.getFullPathNoEndSeparator(containingDirPath);
            
      DataBlock dataBlock = 
          nativeLibrary.getStorageFactory().openStorage(parentDirPath, kdfFileName, StyleEnums.StorageBackend.SQLITE);

      sdkInstance = nativeLibrary.getBookFactory().openBook(dataBlock);
    }
    
    return sdkInstance;
  }

  public static boolean isKdfFile(String inputFile) throws LocationMapException {
    File file = new File(inputFile);
    if(!file.isFile()) {
      throw new LocationMapException("Given YJ file is not present or not a file itself: " + inputFile);
    }
    // Only the suffix is checked, case-sensitively, and the file must already exist or the method
    // throws.
    if (inputFile.endsWith(".kdf")) {
      return true;
    }
    return false;
  }
}

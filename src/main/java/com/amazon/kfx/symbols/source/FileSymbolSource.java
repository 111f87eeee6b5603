package com.amazon.kfx.symbols.source;

import com.amazon.S.transform.ResourceException;
import com.amazon.S.transform.ResourceLoader;

import annotation.Accessor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens resources as files below a directory.
 */
public class FileSymbolSource implements ResourceLoader {
  /** The logger for this class. */
  @Accessor
  private static final Logger logger = LogManager.getLogger(FileSymbolSource.class);

  /**
   * The path of the resources to be loaded.
   */
  private final String directory;

  /**
   * Instantiate a FileSymbolSource object
   *
   * @param directory the directory the resources are read from
   */
  public FileSymbolSource(final String directory) {
    this.directory = directory;
  }

  /*
   * @see com.amazon.S.transform.ResourceLoader#openStream(java.lang.String)
   */
  @Override
  public InputStream openStream(final String name) throws ResourceException {
    try {
      // The name is resolved relative to the directory; FilenameUtils.concat returns null for an
      // unusable name, and the FileInputStream constructor then throws.
      return new FileInputStream(FilenameUtils.concat(directory, name));
    }
    catch (final FileNotFoundException e) {
      // A missing file is logged and rethrown as a ResourceException.
      logger.error("Unable to find the sdlPackage " + name, e);
      throw new ResourceException(e);
    }
  }
}

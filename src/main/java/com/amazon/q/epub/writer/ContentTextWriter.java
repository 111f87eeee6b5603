package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.MimetypeFile;
import com.amazon.conversion.errors.MessageCode;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Write <code>mimetype</code> file.
 * 
 */
public class ContentTextWriter extends MimetypeFile {

  /**
   * Instantiate a <code>mimetype</code> file.
   * @param filePrefix the file path prefix
   * @param folderRelativePath the relative folder path
   * @param filename the name of the file
   */
  public ContentTextWriter(final String filePrefix, final String folderRelativePath, final String filename) {
    super(filePrefix, folderRelativePath, filename);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write() throws ProcessingException {
    // The content is written as is. Any IOException is reported with an empty string as the path
    // argument.
    try {
      final FileWriter fw = new FileWriter(getAbsolutePath());
      fw.write(super.getContent());
      fw.close();
    } catch (IOException e) {
      throw new ProcessingException(MessageCode.YJDECOMPILER_FILE_IO_EXCEPTION, e, "");
    }

  }
}

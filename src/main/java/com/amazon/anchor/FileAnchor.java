package com.amazon.anchor;

import com.amazon.text.style.TextStyle;
import java.io.File;

/**
 * Another specialized Anchor providing implementation of {@link Anchor#resolve()} for file.
 */
public class FileAnchor implements Anchor {

  private File file;

  /**
   * Location {@link File} of resource.
   * @param file File instances of resource htmlName
   */
  public FileAnchor(File file) {
    this.file = file;
  }

  @Override
  public TextStyle resolve() {
    // Only the family is set, to the file's absolute path; file must be non-null or this throws.
    return new TextStyle.Builder().setFamily(file.getAbsolutePath()).build();
  }
}

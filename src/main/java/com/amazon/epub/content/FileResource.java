/*
 * Base for every output file: subclasses supply the folder, prefix, extension, type and write
 * step, and this class turns those plus the name and base directory into file names and paths. The
 * relative path is folder plus file name with separators forced to '/', the absolute path puts the
 * base directory in front, and getRelativePathTo climbs out of this file's folder to reach another
 * resource. The enabled flag starts true.
 */
package com.amazon.epub.content;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;

/**
 * Abstract class representing any type of File. Any file resource should minimally have a name,
 * extension, and a containing folder within the folder structure YJEPUB
 */
public abstract class FileResource {

  private final String name;

  private final String mediaType;

  private final String baseDir;

  private boolean enabled;

  private static final String CURRENT_DIR = ".";

  private static final String PARENT_DIR = "../";

  private static final String EMPTY = "";

  public FileResource(String name, String mediaType, String baseDir) {
    this.name = name;
    this.mediaType = mediaType;
    this.baseDir = baseDir;
    this.enabled = true;
  }

  public abstract ContentType getResourceType();

  public abstract void write() throws ProcessingException;

  protected abstract String getFilePrefix();

  protected abstract String getFolderName();

  public abstract String getExtension();

  public String getAbsolutePath() {
    // already normalizes
    return FilenameUtils.concat(baseDir, getRelativePath());
  }

  /**
   * Path relative to parent folder
   */
  public String getRelativePath() {

    // already normalizes
    return FilenameUtils.concat(getFolderName(), getFileName()).replace(getSeparator(), '/');
  }

  public String getFileName() {
    // A blank extension drops the dot: name 1 with prefix p- and extension xhtml gives p-1.xhtml,
    // and with no extension just p-1.
    if (StringUtils.isNotBlank(getExtension())) {
      return getFilePrefix() + this.name + "." + getExtension();
    }

    return getFilePrefix() + this.name;
  }

  public String getRelativePathTo(FileResource ref) {
    Validate.notNull(ref, "Ref Resource cannot be null.");
    // Concatenating an empty name leaves the folder with a trailing separator, e.g. text/, so
    // buildRelativePath counts one level and returns ../ plus the target's relative path.
    return buildRelativePath(ref, FilenameUtils.concat(getFolderName(), EMPTY));
  }

  public String buildRelativePath(FileResource ref, String dir) {

    StringBuilder relativePath = new StringBuilder();

    // one step up for every separator in the directory path
    for (int i = 0; i < dir.length(); i++) {
      // Each separator is one directory to leave: text/ gives ../, a/b/ gives ../../, and an empty
      // folder gives nothing, so the target path is used unchanged.
      if (dir.charAt(i) == getSeparator()) {
        relativePath.append(PARENT_DIR);
      }
    }

    relativePath.append(ref.getRelativePath());
    return relativePath.toString();
  }

  public char getSeparator() {
    return File.separatorChar;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getMediaType() {
    return mediaType;
  }

  public String getBaseDir() {
    return baseDir;
  }
}

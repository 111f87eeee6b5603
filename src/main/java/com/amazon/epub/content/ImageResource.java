/*
 * Image file resource: it adds only the IMAGE content type, the FileLayout.IMAGE folder and a
 * dash-ended prefix to what CopiedFile provides, so name 7 yields <prefix>-7 plus whatever
 * extension the parent supplies.
 */
package com.amazon.epub.content;

import com.amazon.epub.layout.FileLayout;
import com.amazon.q.a.model.ContentType;

/** Class representing a image file in the YJEPUB folder structure */
public class ImageResource extends CopiedFile {

  public ImageResource(String name, String mediaType, String baseDir) {
    super(name, mediaType, baseDir);
  }

  @Override
  public ContentType getResourceType() {
    return ContentType.IMAGE;
  }

  @Override
  protected String getFilePrefix() {
    return FileLayout.IMAGE.getFilePrefix() + "-";
  }

  @Override
  protected String getFolderName() {
    return FileLayout.IMAGE.getFolderName();
  }
}

/*
 * Represents the NCX navigation file. Callers fill the tree returned by getNavModel, which starts
 * as an empty TreeImpl. write hands that tree to an NcxWriter, which produces the file at the
 * absolute path built from the FileLayout.NCX folder, the prefix and the ncx extension. Parser or
 * transformer failures are rewrapped as a ProcessingException naming the path.
 */
package com.amazon.epub.content;

import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_NCX_FILE_WRITE_FAILURE;
import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_WRITING_NCX_FILE;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.layout.FileLayout;
import com.amazon.q.epub.toc.TocWriter;
import com.amazon.q.epub.ncx.NcxWriter;
import com.amazon.q.a.model.ContentType;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.reader.book.navigation.tree.impl.TreeImpl;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Class representing a NCX file in the YJEPUB folder structure. Files of this object type should
 * contain a {@link NavNodeList} to build the body of the file
 */
public class NcxResource extends FileResource {

  protected static Logger2 log = MessageLoaderFactory.getInstance();

  /**
   * Final and created once, so callers add nodes to this instance rather than replacing it;
   * whatever it holds when write runs is what the file contains.
   */
  protected final NavNodeList navModel;

  private static final String EXTENSION_NCX = "ncx";

  /**
   * Starts as an empty string rather than null.
   */
  private String title = StringUtils.EMPTY;

  public NcxResource(String name, String mediaType, String baseDir) {
    super(name, mediaType, baseDir);

    this.navModel = new TreeImpl();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public NavNodeList getNavModel() {
    return navModel;
  }

  @Override
  public ContentType getResourceType() {
    return ContentType.NCX;
  }

  @Override
  public void write() throws ProcessingException {
    log.logMessage(YJEPUBEDITINGSDK_WRITING_NCX_FILE, getAbsolutePath());

    try {
      TocWriter writer = new NcxWriter();
      writer.setNavStore(this.navModel);
      writer.write(getAbsolutePath());
    } catch (ParserConfigurationException | TransformerException e) {
      throw new ProcessingException(YJEPUBEDITINGSDK_NCX_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

  @Override
  protected String getFilePrefix() {
    return FileLayout.NCX.getFilePrefix();
  }

  @Override
  protected String getFolderName() {
    return FileLayout.NCX.getFolderName();
  }

  @Override
  public String getExtension() {
    return EXTENSION_NCX;
  }
}

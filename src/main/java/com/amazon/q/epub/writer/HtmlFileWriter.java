package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.CssFile;
import com.amazon.epub.content.HtmlResource;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.conversion.errors.MessageCode;

import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Write DOM elements to an <code>.xhtml</code> file.
 * 
 */
public class HtmlFileWriter extends HtmlResource {

  private static final String DEFAULT_TITLE = "book title";

  /**
   * Instantiate a <code>.xhtml</code> file, along with the DOM that will contain the file's
   * elements.
   * @param filePrefix the file path prefix
   * @param folderRelativePath the relative folder path
   * @param filename the name of the file
   * @param outputProperties map of file output properties
   * @throws ParserConfigurationException
   */
  public HtmlFileWriter(final String filePrefix, final String folderRelativePath, final String filename,
      final Map<String, String> outputProperties) throws ParserConfigurationException {
    super(filePrefix, folderRelativePath, filename, outputProperties);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write() throws ProcessingException {
    // Head children are appended in call order: content-type meta, title, viewport, then
    // stylesheet links.
    log.info(MessageCode.YJEPUBEDITINGSDK_WRITING_HTML_FILE, getAbsolutePath());

    // Add character encoding declaration
    addContentTypeMeta();

    addTitle();

    buildSkeleton();

    // Add link references to stylesheet files
    addStylesheetLinks();
    
    try {
      XmlUtils.writeDocument(document, getAbsolutePath(), outputProperties, true);
    } catch (TransformerException e) {
      throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_HTML_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }

    // Stylesheets are written only after the document succeeds, and only those passing hasRules,
    // the test their links use. If the document write fails, no CSS file is written.
    for (final CssFile cssFile : resources) {
      if (cssFile.hasRules()) {
        cssFile.write();
      }
    }
  }

  @Override
  protected void addContentTypeMeta() {
    final Element head = getHead();
    final Element element = document.createElement("meta");
    element.setAttribute("http-equiv", "Content-Type");
    element.setAttribute("content", "text/html; charset=utf-8");
    head.appendChild(element);
  }

  /**
   * Add a viewport meta element to the head when both dimensions are set.
   */
  protected void buildSkeleton() {
    // The viewport is added only when both fields are non-blank. language supplies the width and
    // direction the height. For example, "600" and "800" give "width=600, height=800".
    if (!StringUtils.isBlank(language) && !StringUtils.isBlank(direction)) {
      final Element head = getHead();
      final Element element = document.createElement("meta");
      element.setAttribute("name", "viewport");
      element.setAttribute("content",
          "width=" + language + ", height=" + direction);
      head.appendChild(element);
    }
  }

  /**
   * Add the title element to the head, using a default title when none is set.
   */
  void addTitle() {
    final Element head = getHead();
    final Element title = document.createElement("title");
    // Blank covers null, empty and whitespace-only. The field itself is overwritten, so later
    // reads see the default.
    if (StringUtils.isBlank(this.title)) {
      this.title = DEFAULT_TITLE;
    }
    title.setTextContent(this.title);
    head.appendChild(title);
  }
}

/*
 * Holds an XHTML page as a DOM that callers fill through getBody, getHead and getOrCreateElement,
 * together with the CSS files the page depends on. The constructor builds the html/head/body
 * skeleton. write then appends a Content-Type meta element and one stylesheet link for each CSS
 * file with rules, serializes the document to its absolute path with the supplied output
 * properties, and finally writes those same CSS files. Title, language, direction and page size
 * are held as plain properties.
 */
package com.amazon.epub.content;

import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_HTML_FILE_WRITE_FAILURE;
import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_WRITING_HTML_FILE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.layout.FileLayout;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Class representing an HTML file in the YJEPUB folder structure. Files of this object type should
 * contain an {@link Document} to build the body of the file
 */
public class HtmlResource extends FileResource {

  private static final String EXTENSION_XHTML = "xhtml";

  private static final String TAG_HTML = "html";

  private static final String TAG_HEAD = "head";

  private static final String TAG_LINK = "link";

  private static final String ATTR_HREF = "href";

  private static final String ATTR_TYPE = "type";

  private static final String ATTR_REL = "rel";

  private static final String TAG_BODY = "body";

  private static final String TAG_STYLESHEET = "stylesheet";

  /**
   * Static, so assigning it in the constructor replaces the properties that every instance uses
   * when it writes.
   */
  protected static Map<String, String> outputProperties;

  protected static Logger2 log = MessageLoaderFactory.getInstance();

  protected final Document document;

  protected final List<CssFile> resources;

  protected String title;

  protected String language;

  protected String direction;

  protected Double width;

  protected Double height;

  /**
   * Cache for getOrCreateElement, keyed by the lower-cased tag name, so each tag gets at most one
   * element per page.
   */
  private final Map<String, Element> elementsByTag;

  public HtmlResource(
      String name, String mediaType, String baseDir, Map<String, String> outputProperties)
      throws ParserConfigurationException {
    super(name, mediaType, baseDir);
    DocumentBuilderFactory dbf = XmlUtils.newDocumentBuilderFactory();
    this.outputProperties = outputProperties;
    this.document = dbf.newDocumentBuilder().newDocument();
    this.resources = new ArrayList<CssFile>();
    this.elementsByTag = new HashMap<String, Element>();
    // Language and direction start as empty strings, and width and height as 0.0, so the getters
    // return null only after a setter has been passed null.
    this.language = StringUtils.EMPTY;
    this.direction = StringUtils.EMPTY;
    this.width = 0.0;
    this.height = 0.0;
    this.buildSkeleton();
  }

  public Document getDocument() {
    return document;
  }

  @Override
  public ContentType getResourceType() {
    return ContentType.HTML;
  }

  @Override
  public void write() throws ProcessingException {
    log.logMessage(YJEPUBEDITINGSDK_WRITING_HTML_FILE, getAbsolutePath());
    // The meta element and links are added here rather than in the constructor, so the links
    // reflect every CSS file added before writing; each call to write appends them again.
    this.addContentTypeMeta();
    this.addStylesheetLinks();
    try {
      XmlUtils.writeDocument(this.document, getAbsolutePath(), this.outputProperties);
    } catch (TransformerException e) {
      throw new ProcessingException(
          YJEPUBEDITINGSDK_HTML_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
    // write any css resources
    for (CssFile css : resources) {
      // Only CSS files passing hasRules are written, the same test addStylesheetLinks uses, so
      // links and written files stay in step.
      if (css.hasRules()) {
        // A CSS write failure propagates after the page itself is already on disk.
        css.write();
      }
    }
  }

  @Override
  protected String getFilePrefix() {
    // The dash separates the prefix from the name: name 3 becomes <prefix>-3.xhtml.
    return FileLayout.HTML.getFilePrefix() + "-";
  }

  @Override
  protected String getFolderName() {
    return FileLayout.HTML.getFolderName();
  }

  @Override
  public String getExtension() {
    return EXTENSION_XHTML;
  }

  private void buildSkeleton() {

    Element html = this.document.createElement(TAG_HTML);
    html.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
    Element head = this.document.createElement(TAG_HEAD);
    Element body = this.document.createElement(TAG_BODY);
    html.appendChild(head);
    html.appendChild(body);
    this.document.appendChild(html);
  }

  public void addResource(CssFile css) {
    this.resources.add(css);
  }

  public Element getBody() {
    return XmlUtils.getElementByTagName(this.document, TAG_BODY);
  }

  public Element getRootElement() {
    return XmlUtils.getRootElement(document);
  }

  protected void addStylesheetLinks() {

    Element head = getHead();

    for (CssFile css : this.resources) {
      // add link to head
      if (css.hasRules()) {
        Element cssLink = this.document.createElement(TAG_LINK);
        cssLink.setAttribute(ATTR_REL, TAG_STYLESHEET);
        cssLink.setAttribute(ATTR_TYPE, css.getMediaType());
        // The href is relative to this page's folder, e.g. ../css/a.css when the page sits one
        // folder deep; the type attribute takes the CSS resource's media type.
        cssLink.setAttribute(ATTR_HREF, getRelativePathTo(css));
        head.appendChild(cssLink);
      }
    }
  }

  protected void addContentTypeMeta() {

    Element head = getHead();

    Element typeMeta = this.document.createElement("meta");
    typeMeta.setAttribute("http-equiv", "Content-Type");
    typeMeta.setAttribute("content", "text/xhtml; charset=UTF-8");
    head.appendChild(typeMeta);
  }

  public Element getHead() {
    return XmlUtils.getElementByTagName(this.document, TAG_HEAD);
  }

  public Element getOrCreateElement(String tag, Map<String, String> attributes) {

    // Validate.notBlank throws NullPointerException for a null tag and IllegalArgumentException
    // for an empty or whitespace tag.
    Validate.notBlank(tag, "Tag name should not be BLANK");

    // Lower-casing makes lookups case-insensitive: META and meta return the same element, and the
    // attributes passed in a repeat call are ignored.
    String resolvedTag = tag.toLowerCase();

    if (this.elementsByTag.containsKey(resolvedTag)) {
      return elementsByTag.get(resolvedTag);
    }

    Element element = null;
    Element head = getHead();

    element = this.document.createElement(resolvedTag);
    if (attributes != null) {
      for (String attr : attributes.keySet()) {
        element.setAttribute(attr, attributes.get(attr));
      }
    }
    // New elements always go into head, never body, and are cached only after they are attached.
    head.appendChild(element);
    this.elementsByTag.put(resolvedTag, element);
    return element;
  }

  public void setTitle(String titleText) {
    this.title = titleText;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public String getLanguage() {
    return language;
  }

  public String getDirection() {
    return direction;
  }

  public Double getWidth() {
    return width;
  }

  public void setWidth(Double width) {
    this.width = width;
  }

  public Double getHeight() {
    return height;
  }

  public void setHeight(Double height) {
    this.height = height;
  }
}

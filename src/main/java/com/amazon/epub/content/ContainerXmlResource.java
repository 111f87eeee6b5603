/*
 * Builds, at construction time, the DOM for the package container file: a container root holding
 * one rootfiles element whose single rootfile points at the fixed path OEBPS/opf.opf with the
 * OEBPS package media type. The document stays in memory and only reaches disk when write
 * serializes it through XmlUtils to the path FileResource derives from the base directory, the
 * FileLayout.XML folder and prefix, and the xml extension. Nothing in the class edits the tree
 * after buildContainer, so every instance writes the same content.
 */
package com.amazon.epub.content;

import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_WRITING_XML_FILE;
import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_XML_FILE_WRITE_FAILURE;

import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.layout.FileLayout;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Class representing the container XML file within YJEPUB. Files of this object type should
 * contain an {@link Document} to build the body of the file
 */
public class ContainerXmlResource extends FileResource {

  private static Logger2 log = MessageLoaderFactory.getInstance();

  private static final String XML_NAME = "xml";

  private final Document document;

  public ContainerXmlResource(String name, String mediaType, String baseDir)
      throws ParserConfigurationException {
    super(name, mediaType, baseDir);
    // The document has to exist before buildContainer runs, which is why it is assigned first; a
    // parser configuration failure escapes from the constructor.
    this.document = XmlUtils.newDocumentBuilderFactory().newDocumentBuilder().newDocument();
    buildContainer();
  }

  private void buildContainer() {

    Element rootfile = document.createElement("rootfile");
    rootfile.setAttribute("full-path", "OEBPS/opf.opf");
    rootfile.setAttribute("media-type", "application/oebps-package+xml");

    Element rootfiles = document.createElement("rootfiles");
    rootfiles.appendChild(rootfile);

    Element container = document.createElement("container");
    container.setAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
    container.setAttribute("version", "1.0");
    container.appendChild(rootfiles);

    document.appendChild(container);
  }

  @Override
  public void write() throws ProcessingException {
    log.logMessage(YJEPUBEDITINGSDK_WRITING_XML_FILE, getAbsolutePath());
    try {
      // An empty property map is passed, so serialization uses whatever defaults XmlUtils applies;
      // a TransformerException is rewrapped as a ProcessingException that carries the target path
      // for the error message.
      XmlUtils.writeDocument(this.document, getAbsolutePath(), new HashMap<String, String>());
    } catch (TransformerException e) {
      throw new ProcessingException(
          YJEPUBEDITINGSDK_XML_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

  @Override
  public ContentType getResourceType() {
    return ContentType.XML;
  }

  @Override
  protected String getFilePrefix() {
    return FileLayout.XML.getFilePrefix();
  }

  @Override
  protected String getFolderName() {
    return FileLayout.XML.getFolderName();
  }

  @Override
  public String getExtension() {
    return XML_NAME;
  }
}

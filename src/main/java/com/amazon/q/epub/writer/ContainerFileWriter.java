/*
 * Builds the EPUB container document, whose single rootfile entry points to the package file
 * OEBPS/opf.opf, and serializes it to this file's absolute path. populate fills the DOM inherited
 * from XmlFile. write hands whatever that DOM holds to XmlUtils.writeDocument and turns a
 * TransformerException into a ProcessingException that carries the path.
 */
package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.XmlFile;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.conversion.errors.MessageCode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * Write the book's <code>container.xml</code> file.
 * 
 */
public class ContainerFileWriter extends XmlFile {

  /**
   * Instantiate a <code>container.xml</code> file.
   * @param filePrefix the file path prefix
   * @param folderRelativePath the relative folder path
   * @param filename the name of the file
   * @throws ParserConfigurationException
   */
  public ContainerFileWriter(final String filePrefix, final String folderRelativePath, final String filename)
      throws ParserConfigurationException {
    super(filePrefix, folderRelativePath, filename);
  }

  @Override
  protected void populate() {
    // Elements are built leaf-first and attached upward, so container is the last node appended
    // and becomes the document root.
    final Element rootFile = document.createElement("rootfile");
    rootFile.setAttribute("full-path", "OEBPS/opf.opf");
    rootFile.setAttribute("media-type", "application/oebps-package+xml");

    final Element rootFiles = document.createElement("rootfiles");
    rootFiles.appendChild(rootFile);

    final Element container = document.createElement("container");
    // The namespace is set as an ordinary attribute on an element made with createElement, so the
    // DOM nodes themselves carry no namespace URI.
    container.setAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
    container.setAttribute("version", "1.0");
    container.appendChild(rootFiles);

    document.appendChild(container);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write() throws ProcessingException {
    logger.info(MessageCode.YJEPUBEDITINGSDK_WRITING_HTML_FILE, getAbsolutePath());

    try {
      // The map is left empty, so no output properties are added for this file.
      final Map<String, String> outputProperties = new HashMap<>();

      XmlUtils.writeDocument(document, getAbsolutePath(), outputProperties);
    } catch (TransformerException e) {
      throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_HTML_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

}

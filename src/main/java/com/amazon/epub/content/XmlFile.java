package com.amazon.epub.content;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Handles a generic XML file resource.
 * 
 * 
 * 
 */
public abstract class XmlFile extends FileResource {

    /**
     * Logger instance.
     */
    protected static Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * The extension for an XML file is '.xml'
     */
    private static final String XML_EXT = "xml";

    /**
     * W3C Document object we use to build a DOM version of this file.
     */
    protected final Document document;

    /**
     * Constructor.
     * 
     * @param fileName
     *            - The name of the file in the content container
     * @param relativePath
     *            - The path to the directory that will contain this File
     * @param baseDirectory
     *            - The base directory
     * @throws ParserConfigurationException
     */
    public XmlFile(String fileName, String relativePath, String baseDirectory) throws ParserConfigurationException {
        // Location handling is done by FileResource before the DOM exists.
        super(fileName, relativePath, baseDirectory);
        document = XmlUtils.documentBuilderFactory().newDocumentBuilder().newDocument();
        // populate runs inside this constructor, before any subclass field initializers. Overrides
        // may use document but must not rely on their own fields being set.
        populate();
    }

    /**
     * Populate the file with the data provided from the book model.
     * 
     */
    protected abstract void populate();

    /**
     * Each kind of metadata files should override this method to output their content
     */
    @Override
    public abstract void write() throws ProcessingException;

    /**
     * Gets the W3C Document object for this XMLFile.
     * 
     * @return The W3C Document object
     */
    public Document getDocument() {
        return document;
    }

    /**
     * All subclasses report ContentType.XML, whatever their content.
     */
    @Override
    public ContentType getResourceType() {
        return ContentType.XML;
    }

    /**
     * Gets the correct pattern of the filename, what we write to the container
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        // The prefix is "container" and the extension is "xml", with the file at the container
        // root.
        return FileLayout.XML.getFilePrefix();
    }

    /**
     * Gets the correct directory for this resource.
     * 
     * @return The directory name string
     */
    @Override
    protected String getFolderName() {
        return FileLayout.XML.getFolderName();
    }

    /**
     * Gets the appropriate extension for this resource.
     * 
     * @return The extension of the file
     */
    @Override
    public String getExtension() {
        return XML_EXT;
    }
}

package com.amazon.epub.content;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Base class for XHTML navigation documents. The constructor builds an html/head/body DOM, which
 * subclasses fill in before write.
 */
public abstract class NavigationFile extends FileResource {
    /**
     * The extension for an XHMTL file is '.xhtml'
     */
    private static final String XHTML_EXT = "xhtml";

    
    protected NavNodeList navStore;
    
    protected Book opfStore;
    
    /**
     * XHMTL-Meta DOM Document.
     */
    protected final Document document;
    
    protected String sourcePath;

    /**
     * HTML tag name constant;
     */
    private static final String HTML_TAG = "html";
    /**
     * Head tag name constant.
     */
    private static final String HEAD_TAG = "head";
    /**
     * Body tag name constant.
     */
    private static final String BODY_TAG = "body";

    /**
     * Epub Ops Namespace.
     */
    private static final String EPUB_OPS_NAMESPACE = "http://www.idpf.org/2007/ops";
    
    /**
     * XHTML MetaFile's xmlns attribute.
     */
    private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    
    protected static Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Constructor
     * 
     * @param fileName
     *            - The name of the file in the content container
     * @param relativePath
     *            - The path to the directory that will contain this File
     * @param baseDirectory
     *            - The base directory
     * @throws ParserConfigurationException
     */
    public NavigationFile(String fileName, String relativePath, String baseDirectory)
            throws ParserConfigurationException {
        super(fileName, relativePath, baseDirectory);
        // The document is created before buildSkeleton runs, so head and body already exist by the
        // time a subclass constructor body runs.
        document = XmlUtils.documentBuilderFactory().newDocumentBuilder().newDocument();
        buildSkeleton();
    }

    /**
     * Each kind of metadata files should override this method to output their content
     */
    @Override
    public abstract void write() throws ProcessingException;

    @Override
    public ContentType getResourceType() {
        return ContentType.NAVIGATION;
    }

    /**
     * This returns The correct pattern of the filename, what we write to the container
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        return FileLayout.NAVIGATION.getFilePrefix();
    }

    /**
     * Gets the correct directory for this resource.
     * 
     * @return The directory name string
     */
    @Override
    protected String getFolderName() {
        return FileLayout.NAVIGATION.getFolderName();
    }

    /**
     * Gets the appropriate extension for this resource.
     * 
     * @return The extension of the file
     */
    @Override
    public String getExtension() {
        return XHTML_EXT;
    }
    
    /**
     * The nav store can be set only once. A second call fails Validate.isTrue with
     * IllegalArgumentException.
     */
    public void setNavStore(final NavNodeList navNodeList) {
    	Validate.isTrue(navStore == null, "NavStore is null.");
    	this.navStore = navNodeList;
    }
    
    /**
     * The OPF store can be set only once. A second call fails Validate.isTrue with
     * IllegalArgumentException.
     */
    public void setOpfStore(final Book aBook) {
    	Validate.isTrue(opfStore == null, "Opf Store is null.");
    	this.opfStore = aBook;
    }
    
    public void setSourcePath(final String path) {
    	this.sourcePath = path;
    }
    
    /**
     * Get the head element.
     * @return Head Element of the document.
     */    
    public Element getHead() {
        // This looks up the head element that buildSkeleton created in the constructor.
        return XmlUtils.findElement(document, HEAD_TAG);
    }

    /**
     * Get the body element.
     * @return Body Element of the document.
     */
    public Element getBody() {
        return XmlUtils.findElement(document, BODY_TAG);
    }
    
    
    /**
     * Creates skeleton Nodes for HTML file.
     * 
     * <html>
     * <head></head>
     * <body></body>
     * </html>
     */
    private void buildSkeleton() {

        // fill in the header tags
        final Element htmlElement = document.createElement(HTML_TAG);
        // The namespaces are written as plain attributes. The epub prefix is declared on the root
        // so that child elements can carry epub-namespaced attributes.
        htmlElement.setAttribute("xmlns", XHTML_NAMESPACE);
        htmlElement.setAttribute("xmlns:epub", EPUB_OPS_NAMESPACE);
        
        final Element headElement = document.createElement(HEAD_TAG);
        final Element bodyElement = document.createElement(BODY_TAG);

        htmlElement.appendChild(headElement);
        htmlElement.appendChild(bodyElement);
        // The root is attached last, after head and body are in place, so the document gets
        // exactly one html element with both children.
        document.appendChild(htmlElement);
    }
}

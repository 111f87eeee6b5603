package com.amazon.epub.zip;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.parser.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM helpers for the EPUB files: factories, reading and writing documents, and element look-ups.
 * The readers return null for a file that cannot be read or parsed; external entities resolve to
 * empty input, so no DTD is fetched.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Every call returns a new factory with default settings, and the aliases below do the same.
     * Callers set validation and namespaces themselves.
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }

    public static DocumentBuilderFactory createDocumentBuilderFactory() {
        return newDocumentBuilderFactory();
    }

    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        return newDocumentBuilderFactory();
    }

    public static DocumentBuilderFactory documentBuilderFactory() {
        return newDocumentBuilderFactory();
    }

    /**
     * The factory of the given implementation class, loaded through the given class loader (the
     * context class loader when null).
     */
    public static DocumentBuilderFactory loadDocumentBuilderFactory(String className, ClassLoader loader) {
        // JAXP throws FactoryConfigurationError when the class cannot be loaded or is not a
        // DocumentBuilderFactory.
        return DocumentBuilderFactory.newInstance(className, loader);
    }

    public static TransformerFactory getTransformerFactory() {
        return TransformerFactory.newInstance();
    }

    public static TransformerFactory loadTransformerFactory(String className, ClassLoader loader) {
        return TransformerFactory.newInstance(className, loader);
    }

    /**
     * The builder uses factory defaults, so it is not namespace aware.
     */
    public static Document newDocument() throws ParserConfigurationException {
        return newDocumentBuilderFactory().newDocumentBuilder().newDocument();
    }

    /**
     * Validation is off and comments are kept.
     */
    public static Document parseDocument(String path, boolean namespaceAware) {
        return readDocument(path, false, namespaceAware, false);
    }

    /**
     * Parses the file; when the XML parser fails and lenient is set, the file is read again by
     * the forgiving HTML/XML parser and handed back as a DOM.
     */
    public static Document parseDocument(String path, boolean namespaceAware, boolean lenient, boolean validating) {
        Document document = readDocument(path, validating, namespaceAware, false);
        // The lenient fallback runs only when the strict parse gave null, lenient is set, and a
        // path was given.
        if (document != null || !lenient || path == null) {
            return document;
        }
        try {
            // The file is read as UTF-8 whatever its XML declaration says.
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return W3CDom.convert(Jsoup.parse(text, "", Parser.xmlParser()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Document readDocument(String path, boolean validating, boolean namespaceAware) {
        return readDocument(path, validating, namespaceAware, false);
    }

    public static Document readDocument(String path, boolean validating, boolean namespaceAware, boolean ignoreComments) {
        // A null path, a directory or a missing file returns null without any parse.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        DocumentBuilderFactory factory = newDocumentBuilderFactory();
        factory.setValidating(validating);
        factory.setNamespaceAware(namespaceAware);
        factory.setIgnoringComments(ignoreComments);
        // Entity references stay as reference nodes in the DOM instead of being replaced by their
        // text.
        factory.setExpandEntityReferences(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity, including an external DTD, reads as empty input, so nothing
            // is fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // DefaultHandler ignores errors and warnings but throws on fatal errors. So validation
            // errors do not stop the parse; only fatal ones reach the catch.
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static Document loadDocument(String path, boolean filterComments) {
        // Not namespace aware and not validating; filterComments drops comment nodes.
        return readDocument(path, false, false, filterComments);
    }

    public static void writeDocument(Document document, String path, Map<String, String> properties)
            throws TransformerException {
        writeDocument(document, path, properties, false);
    }

    /**
     * Writes the document to the path (its folder is made when missing) with the given output
     * properties; keepDoctype carries the document's DOCTYPE into the file.
     */
    public static void writeDocument(Document document, String path, Map<String, String> properties,
            boolean keepDoctype) throws TransformerException {
        Transformer transformer = getTransformerFactory().newTransformer();
        // The DOCTYPE ids are carried over only with keepDoctype. The properties below can still
        // set them.
        DocumentType doctype = document.getDoctype();
        if (keepDoctype && doctype != null) {
            if (doctype.getPublicId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
            }
            if (doctype.getSystemId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
            }
        }
        // Caller properties are applied after the DOCTYPE ones, so they override them.
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                transformer.setOutputProperty(property.getKey(), property.getValue());
            }
        }
        File file = new File(path);
        // The absolute file has a parent folder even for a bare file name. If mkdirs fails, the
        // error shows up in transform.
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        // A transformer built without a stylesheet copies the document as it stands.
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }

    public static void write(Document document, String path, Map<String, String> properties)
            throws TransformerException {
        writeDocument(document, path, properties, false);
    }

    public static void write(Document document, String path, Map<String, String> properties, boolean keepDoctype)
            throws TransformerException {
        writeDocument(document, path, properties, keepDoctype);
    }

    /**
     * The first element of the document with the tag name, or null.
     */
    public static Element getElementByTagName(Document document, String tagName) {
        // The search covers the whole document in document order and compares the tag name as
        // given.
        NodeList nodes = document.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    public static Element findElement(Document document, String tagName) {
        return getElementByTagName(document, tagName);
    }

    public static Element getRootElement(Document document) {
        return document.getDocumentElement();
    }

    /**
     * The first element with the tag name, or a new one appended to the root element.
     */
    public static Element getOrCreateElement(Document document, String tagName) {
        Element element = getElementByTagName(document, tagName);
        if (element == null) {
            element = document.createElement(tagName);
            // The new element has no namespace and is appended as the last child of the root.
            document.getDocumentElement().appendChild(element);
        }
        return element;
    }

    /**
     * The first child element of the node whose name is the given one (case ignored), or null.
     */
    public static Node findChild(Node node, String name) {
        // Only direct children are scanned. The name includes any prefix, so "dc:title" does not
        // match "title".
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Whether the node is a heading element, h1 to h6.
     */
    public static boolean isHeading(Node node) {
        // The name includes any prefix, so "H2" matches but "x:h2" does not.
        return node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().toLowerCase().matches("h[1-6]");
    }

    /**
     * The attributes of the node, by qualified name, in document order.
     */
    public static Map<String, String> getAttributes(Node node) {
        // The map keeps the order in which the NamedNodeMap lists the attributes.
        Map<String, String> result = new LinkedHashMap<>();
        NamedNodeMap attributes = node.getAttributes();
        // Non-element nodes have no attribute map, and they give an empty result.
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                result.put(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        return result;
    }

    public static Map<String, String> attributesOf(Element element) {
        return getAttributes(element);
    }
}

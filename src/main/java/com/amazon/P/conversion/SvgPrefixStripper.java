package com.amazon.P.conversion;

import com.amazon.epub.zip.XmlUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SvgPrefixStripper loads an SVG file into a DOM, truncates the namespace
 * prefixes and writes it back out.
 */
public final class SvgPrefixStripper {

    private SvgPrefixStripper() {
    };

    /**
     * Normalize an svg file so that it has no namespace prefixes
     * 
     * @param svgFile
     *            the SVG file, rewritten in place
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     */
    public static void normalizeSvgFile(File svgFile)
            throws ParserConfigurationException, SAXException, IOException,
            TransformerException {
        // A missing or null file is skipped silently instead of raising an exception.
        if (svgFile == null || !svgFile.exists()) {
            return;
        }

        DocumentBuilder docBuilder = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
        Document document = docBuilder.parse(svgFile);
        document.getDocumentElement().normalize();

        // Only elements literally named "svg:svg" start the walk, so a file whose root carries no
        // prefix is parsed and written back without any renaming.
        NodeList nList = document
                .getElementsByTagName(ConversionConstants.SVG_ROOT_TAG);
        stripSvgPrefixes(nList);

        Source source = new DOMSource(document);
        // The output goes to the same file that was parsed, replacing its contents.
        Result result = new StreamResult(svgFile);
        Transformer trans = XmlUtils.getTransformerFactory().newTransformer();
        trans.transform(source, result);
    }

    /**
     * Strips the "svg:" part of element names in the svg file.
     * 
     * @param nList
     *            the nodes to process recursively
     */
    private static void stripSvgPrefixes(NodeList nList) {
        for (int iter = 0; iter < nList.getLength(); iter++) {
            Node nNode = nList.item(iter);
            // Only element nodes are renamed or descended into; text and other node kinds are
            // passed over.
            if (nNode.getNodeType() == ConversionConstants.ELEMENT_NODE_TYPE) {
                if (nNode.getNodeName().toLowerCase()
                        .startsWith(ConversionConstants.SVG_PREFIX)) {
                    // Passing a null namespace drops the element out of any namespace as well as
                    // removing the prefix.
                    nNode.getOwnerDocument().renameNode(nNode, null,
                            nNode.getNodeName().split(":")[1]);
                }
                // Children are visited after the rename, so nested prefixed elements get stripped
                // too.
                if (nNode.hasChildNodes()) {
                    stripSvgPrefixes(nNode.getChildNodes());
                }
            }
        }
    }
}

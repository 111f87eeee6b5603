/*
 * Builds a table-of-contents tree from an NCX file: load parses the XML, takes the single navMap
 * element and turns each navPoint under it into a tree node, recursing into nested navPoints. Each
 * node's item gets the label text plus the content src, both raw and resolved against the NCX
 * file's directory. The tree is made once per parser and load only appends to it.
 */
package com.amazon.epub.toc.parse;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.reader.book.navigation.item.impl.NavItemImpl;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.tree.impl.TreeImpl;
import com.amazon.reader.book.navigation.tree.impl.TreeNodeImpl;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.epub.toc.spi.TocSource;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Parser to process the ncx file.
 *  
 */
public class NcxParser implements TocSource {
    
    private static final String CONTENT_TAG = "content";
    private static final String SRC_ATTR = "src";

    
	/**
	 * Never replaced after construction, so repeated load calls add to one tree.
	 */
	private NavNodeList toc = null;
	/**
	 * Set by load before parsing; parseNavPoint resolves src values against its directory.
	 */
	String path;
	
	/**
	 * Creates a new, empty toc tree.
	 */
	public NcxParser() {
		toc = new TreeImpl();
	}

	@Override
	public NavNodeList getToc() {
		return toc;
	}

	/**
	 * Parses an xml file into a document.
	 * @param filename the file to parse
	 * @return the document, or null if parsing failed
	 */
	private Document parseXml(String filename) {
	    DocumentBuilderFactory dbf = XmlUtils.newDocumentBuilderFactory();
		Document document = null;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(filename);
		} catch (Exception e) {
		    // Do nothing
		}
		return document;
	}
	
	/**
	 * Loads an ncx file and constructs a toc tree.
	 */
	@Override
	public void load(String filename) throws CheckedLoggingException {
		this.path = filename;
        Document document = XmlUtils.parseDocument(filename, true);
        // An unreadable document ends the load quietly, leaving the tree unchanged; zero or
        // several navMap elements likewise add nothing.
        if (document == null) {
            return;
        }
		NodeList navMapList = document.getElementsByTagNameNS("*","navMap");
		if (navMapList.getLength() != 1) {
			return;
		}
		Node navMapNode = navMapList.item(0);
		NodeList content = navMapNode.getChildNodes();
		for (int i = 0; i < content.getLength(); i++) {
			Node child = content.item(i);
			String localName = localName(child.getNodeName());
			// Compares the name after any prefix, ignoring case, so ncx:navPoint matches; text
			// nodes fail the element check.
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& localName.equalsIgnoreCase("navpoint")) {
				TreeNodeImpl node = new TreeNodeImpl();
				// Added before parsing, so if parseNavPoint throws, this half-filled node stays in
				// the tree.
				toc.addNode(node);
				parseNavPoint(child, node);
			}
		}
	}
	
	/**
	 * Strips any prefix: for ncx:text, indexOf gives 3 and the substring starts at 4, giving text;
	 * with no colon indexOf gives -1, so the whole name is kept.
	 */
	private String localName(String nodeName) {
	    if (nodeName == null) {
	        return nodeName;
	    }
	    return nodeName.substring(nodeName.indexOf(":") + 1, nodeName.length()); 
	}
	
	private void parseNavPoint(Node navPoint, TreeNodeImpl node)
	throws CheckedLoggingException {
		NodeList content = navPoint.getChildNodes();
		// skip the text contents of navpoint to get to something useful
		NavItem navItem = new NavItemImpl();
		// The item is attached first, so a navPoint with no label or content still yields a node
		// whose item fields were never set.
		node.setItem(navItem);
		for (int i = 0; i < content.getLength(); i++) {
			Node child = content.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
                String localName = localName(child.getNodeName());
                if (localName.equalsIgnoreCase("navpoint")) {
					TreeNodeImpl childNode = new TreeNodeImpl();
					node.addChild(childNode);
					parseNavPoint(child, childNode);
				}
				if (localName.equalsIgnoreCase("navlabel")) {
					String label = readLabel (child);
					navItem.setLabel(label);
				}
				if (localName.equalsIgnoreCase(CONTENT_TAG)) {
					boolean sourceFound = false;
					NamedNodeMap attributes = child.getAttributes();
					for (int j = 0; j < attributes.getLength(); j++) {
						Node attribute = attributes.item(j);
						// Names are compared whole, ignoring case, so a prefixed attribute would
						// not match; the scan stops at the first src.
						if (attribute.getNodeName().equalsIgnoreCase(SRC_ATTR)) {
						    String src = attribute.getNodeValue();
							// With path OEBPS/toc.ncx and src ch1.html#s2, getFullPath gives
							// OEBPS/ and concat gives OEBPS/ch1.html#s2 using the system
							// separator; concat returns null if the src climbs above the root with
							// too many ../ parts.
							String target = FilenameUtils.concat(FilenameUtils.getFullPath(path), src);
                            navItem.setUrl(src);
							navItem.setTitle(target);
							sourceFound = true;
						    break;
						}
					}
					if (!sourceFound) {
					    // No src, this toc entry is invalid.
					    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_NCX_ATTRIBUTE_MISSING,
					            SRC_ATTR, CONTENT_TAG);
					}
				}
			}
		}
	}

	/**
	 * Returns the text content of the first child element named text, whatever its prefix, or null
	 * when the navLabel has none.
	 */
	private String readLabel(Node label) {
		NodeList children = label.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String localName = localName(child.getNodeName());
			if (child.getNodeType() == Node.ELEMENT_NODE
					&&  localName.equalsIgnoreCase("text")) {
				return child.getTextContent();
			}
		}
		return null;
	}
	

}

/*
 * Builds a page tree from a page-map file: load parses the XML, finds the single page-map element
 * and turns each page element directly under it into a top-level tree node. The page's name
 * attribute becomes the item label and its href, resolved against the page-map file's directory,
 * becomes the title. An unreadable document or a page without href throws; zero or several
 * page-map elements add nothing.
 */
package com.amazon.epub.toc.parse;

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

public class PageMapParser implements TocSource {
    
    
    private static final String NAME_ATTR = "name";
    private static final String HREF_ATTR = "href";
    
	private String path;
	/**
	 * Made once in the constructor; each load appends to it.
	 */
	private NavNodeList toc = null;
	
	/**
	 * Creates a new, empty toc tree.
	 */
	public PageMapParser() {
		toc = new TreeImpl();
	}

	@Override
	public NavNodeList getToc() {
		return toc;
	}

	@Override
	public void load(String filename) throws CheckedLoggingException {
	    // Kept so parsePage can resolve href against this file's directory.
	    this.path = filename;
        Document document = XmlUtils.parseDocument(filename, true);
        if (document == null) {
            throw new CheckedLoggingException();
        }
		
		NodeList navMapList = document.getElementsByTagNameNS("*","page-map");
		if (navMapList.getLength() != 1) {
			return;
		}
		Node navMapNode = navMapList.item(0);
		NodeList content = navMapNode.getChildNodes();
		for (int i = 0; i < content.getLength(); i++) {
			Node child = content.item(i);
			String localName = localName(child.getNodeName());
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& localName.equalsIgnoreCase("page")) {
				TreeNodeImpl node = new TreeNodeImpl();
				// Added before parsing, so a page missing href is left in the tree when the
				// exception is thrown.
				toc.addNode(node);                
				parsePage(child, node);
			}
		}
	}

    private String localName(String nodeName) {
        if (nodeName == null) {
            return nodeName;
        }
        return nodeName.substring(nodeName.indexOf(":") + 1, nodeName.length()); 
    }
	
	private void parsePage(Node page, TreeNodeImpl node) throws CheckedLoggingException {
		NavItem navItem = new NavItemImpl();
		node.setItem(navItem);
		boolean sourceFound = false;
		NamedNodeMap attributes = page.getAttributes();
		// Attributes are visited in map order and names compared ignoring case; a page with no
		// name still succeeds, its label simply never set.
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			if (attribute.getNodeName().equalsIgnoreCase(NAME_ATTR)) {
			    String name = attribute.getNodeValue();
				navItem.setLabel(name);
			}
			if (attribute.getNodeName().equalsIgnoreCase(HREF_ATTR)) {
			    String src = attribute.getNodeValue();
				// For path OEBPS/page-map.xml and href chapter1.xhtml, the title becomes
				// OEBPS/chapter1.xhtml.
				String target = FilenameUtils.concat(FilenameUtils.getFullPath(path), src);
				navItem.setTitle(target);
				sourceFound = true;
			}
		}
		if (!sourceFound) {
		    // No href, this page entry is invalid.
		    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_PAGE_MAP_ATTRIBUTE_MISSING,
		            HREF_ATTR, NAME_ATTR);
		}
	}

}

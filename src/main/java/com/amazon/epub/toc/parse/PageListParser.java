/*
 * Builds a page tree from the pageList element of an NCX file, in the same manner as NcxParser:
 * each pageTarget directly under the single pageList becomes a tree node whose item holds the
 * label text and, as its title, the content src resolved against the file's directory. Unlike
 * NcxParser, an unreadable document throws, no url is set, and a top-level node joins the tree
 * only after its target is parsed.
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

public class PageListParser implements TocSource {

    private static final String CONTENT_TAG = "content";
    private static final String SRC_ATTR = "src";
    
    /**
     * Made once in the constructor; each load appends to it.
     */
    private NavNodeList toc = null;
    private String path;
    
    public PageListParser () {
        toc = new TreeImpl();
    }
    
	@Override
	public NavNodeList getToc() {
		return toc;
	}

	@Override
	public void load(String filename) throws CheckedLoggingException {
        this.path = filename;
        Document document = XmlUtils.parseDocument(filename, true);
        if (document == null) {
            throw new CheckedLoggingException();
        }
		NodeList navMapList = document.getElementsByTagNameNS("*","pageList");
		// Zero or several pageList elements add nothing but do not throw.
		if (navMapList.getLength() != 1) {
			return;
		}
		NodeList content = navMapList.item(0).getChildNodes();
		for (int i = 0; i < content.getLength(); i++) {
			Node child = content.item(i);
			String localName = localName(child.getNodeName());
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& localName.equalsIgnoreCase("pageTarget")) {
				TreeNodeImpl node = new TreeNodeImpl();
				// Added only after parsing returns, so a pageTarget whose content lacks src throws
				// before it reaches the tree; pages added earlier stay.
				if (parsePageTarget(child, node)) {
					toc.addNode(node);
				}
			}
		}
	}

    private String localName(String nodeName) {
        if (nodeName == null) {
            return nodeName;
        }
        // Same prefix stripping as NcxParser: page:pageTarget becomes pageTarget.
        return nodeName.substring(nodeName.indexOf(":") + 1, nodeName.length()); 
    }

    private boolean parsePageTarget(Node pageTarget, TreeNodeImpl node)
    throws CheckedLoggingException {
		NodeList content = pageTarget.getChildNodes();
		// skip the text contents of pageTarget to get to something useful
		NavItem navItem = new NavItemImpl();
		node.setItem(navItem);
		boolean wellformed = true;
		for (int i = 0; i < content.getLength(); i++) {
			Node child = content.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
                String localName = localName(child.getNodeName());
				// Nested pageTargets are attached as children before they are parsed, so a child
				// whose parse throws is already linked under this node.
				if (localName.equalsIgnoreCase("pageTarget")) {
					TreeNodeImpl childNode = new TreeNodeImpl();
					node.addChild(childNode);
					parsePageTarget(child, childNode);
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
						if (attribute.getNodeName().equalsIgnoreCase(SRC_ATTR)) {
						    String src = attribute.getNodeValue();
							// For path OEBPS/toc.ncx and src page5.html#p5, the title becomes
							// OEBPS/page5.html#p5; only the title is set here.
							String target = FilenameUtils.concat(FilenameUtils.getFullPath(path), src);
		                    navItem.setTitle(target);
							sourceFound = true;
		                    break;
						}
					}
					if (!sourceFound) {
					    // No src, this page entry is invalid.
					    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_PAGENUMBER_ATTRIBUTE_MISSING,
					            SRC_ATTR, CONTENT_TAG);
					}
				}
			}
		}
		// Reached only when no content element lacked src, since that case throws; the caller adds
		// the node on true.
		return wellformed;
	}

	/**
	 * Returns the text content of the first child element named text, with any prefix, or null if
	 * none.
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

/*
 * Builds a table-of-contents tree from an EPUB navigation XHTML document. load picks the first nav
 * whose epub:type matches the configured TocNavType, requires its single ol list, and hands each
 * li to collectItems. collectItems links the item to its a or span child and recurses through
 * nested ol lists via collectChildren. Landmarks and page lists skip span, ol and li and are
 * flattened to one level, with each epub:type token of a link becoming its own item. Results
 * accumulate in the NavNodeList returned by getToc.
 */
package com.amazon.epub.toc.parse;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.toc.spi.TocSource;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.q.a.model.TocNavType;
import com.amazon.reader.book.navigation.item.impl.NavItemImpl;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.tree.impl.TreeImpl;
import com.amazon.reader.book.navigation.tree.impl.TreeNodeImpl;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TocNavigationParser implements TocSource {
	/**
	 * Root list that load appends top-level items to; it is never cleared, so repeated loads add
	 * to it.
	 */
	private NavNodeList navNodes = new TreeImpl();
	private Document document = null;
	private String sourcePath = null;
	/**
	 * Lower-cased tag names that collectItems does not look up; load fills it for landmarks and
	 * page lists.
	 */
	private List<String> skipTags;
	/**
	 * When true, collectEntries reads the link's epub:type and makes one item per token; load sets
	 * it for landmarks and page lists.
	 */
	private boolean flatten;
	/**
	 * Selects which nav element load reads and whether the tree is nested or flat.
	 */
	private TocNavType navType;
	private static final char SPACE = ' ';
	private static Logger2 logger;

	public TocNavigationParser(TocNavType navType) {
		this.flatten = false;
		this.skipTags = new ArrayList<>();
		this.navType = navType;
	}

	@Override
	public void load(String path) throws CheckedLoggingException {
		// A null or blank path returns at once, leaving the tree as it was.
		if (path != null && !path.trim().isEmpty()) {
			this.sourcePath = path;
			this.document = XmlUtils.readDocument(this.sourcePath, false, true);
		} else {
			return;
		}

		if (this.document == null) {
			throw new CheckedLoggingException();
		} else {
			Node node = this.findNavElement();
			if (node == null) {
				// Finding no nav of the requested type is not an error: load returns and the tree
				// stays empty.
				return;
			}
			else {
				Node list = this.findTocList(node);
				if (list == null) {
					throw new CheckedLoggingException();
				} else {
					// Landmarks and page lists are read as a flat list of links; other types keep
					// nesting, and only TOC_NAV sets flatten explicitly while the rest keep its
					// current value.
					if (this.navType != TocNavType.TOC_LANDMARKS_NAV && this.navType != TocNavType.TOC_PAGE_LIST_NAV) {
						if (this.navType == TocNavType.TOC_NAV) {
							this.setFlatten(false);
						}
					}
					else{
						this.addSkipTag("span");
						this.addSkipTag("ol");
						this.addSkipTag("li");
						this.setFlatten(true);
					}

					NodeList children = list.getChildNodes();

					for(int i = 0; i < children.getLength(); ++i) {
						Node child = children.item(i);
						// Text and comment children between items are
						// ignored.
						if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("li")) {
							List<NavNode> items = new ArrayList<>();
							if (this.collectItems(child, items)) {
								Iterator iterator = items.iterator();

								while (iterator.hasNext()) {
									NavNode item = (NavNode) iterator.next();
									this.navNodes.addNode(item);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Blank or null tags are ignored; others are trimmed and lower-cased so isSkipped matches
	 * regardless of case.
	 */
	public void addSkipTag(String tag) {
		if (tag != null && !tag.trim().isEmpty()) {
			String lowerCased = tag.trim().toLowerCase();
			this.skipTags.add(lowerCased);
		}
	}

	/**
	 * A null tag counts as skipped.
	 */
	public boolean isSkipped(String tag) {
		return tag == null ? true : this.skipTags.contains(tag.trim().toLowerCase());
	}

	public void setFlatten(boolean flatten) {
		this.flatten = flatten;
	}

	/**
	 * Returns the first nav in document order whose epub:type equals the nav type's value ignoring
	 * case; later matches are not examined.
	 */
	private Node findNavElement() {
		NodeList children = this.document.getElementsByTagName("nav");
		if (children != null && children.getLength() != 0) {
			for(int i = 0; i < children.getLength(); ++i) {
				Node child = children.item(i);
				Map<String, String> props = XmlUtils.attributesOf((Element)child);
				String type = props.get("epub:type");
				if (type != null && type.equalsIgnoreCase(this.navType.getValue())) {
					return child;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Among the nav's element children allows at most one heading, as XmlUtils.isHeading judges
	 * it, and at most one ol; any other element or a repeat throws. Returns null when no ol is
	 * present, which load turns into an exception.
	 */
	private Node findTocList(Node root) throws CheckedLoggingException {
		NodeList children = root.getChildNodes();
		boolean headingSeen = false;
		boolean olSeen = false;
		Node tocList = null;

		for(int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (XmlUtils.isHeading(child)) {
					if (headingSeen) {
						throw new CheckedLoggingException();
					}

					headingSeen = true;
				} else {
					if (!child.getNodeName().equalsIgnoreCase("ol")) {
						throw new CheckedLoggingException();
					}

					if (olSeen) {
						throw new CheckedLoggingException();
					}

					tocList = child;
					olSeen = true;
				}
			}
		}

		return tocList;
	}

	// Collects the text of a node, collapsing whitespace runs into single spaces.
	private String extractText(Node node, char lastChar) {
		// A text node collapses each whitespace run to one space, treating lastChar as the
		// character before the node. With lastChar 'a', the text '  Chapter\n  One ' becomes '
		// Chapter One '. An empty text node gives an empty string.
		if (node.getNodeType() == Node.TEXT_NODE) {
			String txt = node.getNodeValue();
			if (txt.length() <= 0) {
				txt = "";
				return txt;
			} else {
				boolean wasSpace = false;
				wasSpace = Character.isWhitespace(lastChar);
				char[] arr = txt.toCharArray();
				StringBuffer sb = new StringBuffer(arr.length);

				for(int i = 0; i < arr.length; ++i) {
					char c = arr[i];
					boolean isSpace = Character.isWhitespace(c);
					if (!isSpace || !wasSpace) {
						if (isSpace) {
							sb.append(' ');
						} else {
							sb.append(c);
						}
					}

					wasSpace = isSpace;
				}

				return sb.toString();
			}
		} else {
			String txt = "";
			char lastCh = lastChar;
			// An element concatenates its children and passes on the last character produced so
			// far, so runs spanning node boundaries still collapse: in <a>Foo <b> Bar</b></a> the
			// b text follows a space and yields 'Bar', giving 'Foo Bar'. Comments and other node
			// types add nothing.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NodeList list = node.getChildNodes();

				for(int i = 0; i < list.getLength(); ++i) {
					txt = txt + this.extractText(list.item(i), lastCh);
					lastCh = txt.length() != 0 ? txt.charAt(txt.length() - 1) : lastChar;
				}
			}

			return txt;
		}
	}

	/**
	 * Returns null for null or blank input; otherwise lower-cases and splits on whitespace runs,
	 * so ' Cover  BodyMatter' gives cover and bodymatter.
	 */
	private List<String> splitTags(String tagsText) {
		return tagsText != null && !tagsText.trim().isEmpty() ? Arrays.asList(tagsText.trim().toLowerCase().split("\\s+")) : null;
	}

	/**
	 * Builds items for one a element: the label is its collapsed text, the url the raw href, and
	 * the title the href joined to the nav file's directory. In flatten mode each epub:type token
	 * yields a separate item with its mapped type; otherwise, or with no tokens, one untyped item
	 * is added. A missing href or a null argument throws.
	 */
	private List<NavItem> collectEntries(Node elt, List<NavItem> items) throws CheckedLoggingException {
		if (elt != null && items != null) {
			List<String> types = null;
			String label = this.extractText(elt, 'a');
			Map<String, String> props = XmlUtils.attributesOf((Element)elt);
			String url = null;
			url = props.get("href");
			if (url == null) {
				throw new CheckedLoggingException();
			} else {
				String parent = (new File(this.sourcePath)).getParent();
				String target = FilenameUtils.concat(parent, url);
				String typeAttr = null;
				if (this.flatten) {
					typeAttr = props.get("epub:type");
				}

				types = this.splitTags(typeAttr);
				Iterator iterator;
				String type;
				if (types != null && !types.isEmpty()) {
					iterator = types.iterator();

					while(iterator.hasNext()) {
						type = (String)iterator.next();
						NavItem item = new NavItemImpl();
						item.setLabel(label);
						item.setUrl(url);
						item.setTitle(target);
						item.setType(this.mapType(type));
						items.add(item);
					}
				} else {
					NavItem item = new NavItemImpl();
					item.setLabel(label);
					item.setUrl(url);
					item.setTitle(target);
					items.add(item);
				}

				return items;
			}
		} else {
			throw new CheckedLoggingException();
		}
	}

	/**
	 * Sets the item's label from the node's collapsed text; returns true, or throws on null input,
	 * and never returns false.
	 */
	private boolean fillLabel(Node node, NavItem item) throws CheckedLoggingException {
		if (node != null && item != null) {
			String label = this.extractText(node, 'a');
			item.setLabel(label);
			return true;
		} else {
			throw new CheckedLoggingException();
		}
	}

	/**
	 * Adds the items built from each li element child of an ol to the given parent, in document
	 * order; an li that yields nothing is passed over.
	 */
	public void collectChildren(Node elt, NavNode parent) throws CheckedLoggingException {
		NodeList children = elt.getChildNodes();

		for(int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("li")) {
				List<NavNode> items = new ArrayList<>();
				if (this.collectItems(child, items)) {
					Iterator iterator = items.iterator();

					while(iterator.hasNext()) {
						NavNode item = (NavNode)iterator.next();
						parent.addChild(item);
					}
				}
			}
		}

	}

	/**
	 * Builds the nodes for one li and adds them to items, returning false with nothing added when
	 * it has neither a link nor a span. Skipped tags are never looked up, so in flat mode only the
	 * link is read and nesting is ignored. A nested li throws unless li is skipped.
	 */
	public boolean collectItems(Node itemNode, List<NavNode> items) throws CheckedLoggingException {
		Node linkNode = null;
		Node rubricNode = null;
		Node tocListNode = null;
		if (!this.isSkipped("a")) {
			linkNode = XmlUtils.findChild(itemNode, "a");
		}

		if (!this.isSkipped("span")) {
			rubricNode = XmlUtils.findChild(itemNode, "span");
		}

		if (!this.isSkipped("ol")) {
			tocListNode = XmlUtils.findChild(itemNode, "ol");
		}

		if (!this.isSkipped("li") && XmlUtils.findChild(itemNode, "li") != null) {
			throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DETECTED_LI_WITHIN_LI_IN_EPUB3_NAV, this.sourcePath);
		}

		// A span serves only as a heading for a nested list, so a span without an ol throws; when
		// a link and a span are both present, the link branch is taken.
		if (linkNode != null || rubricNode != null) {
			if (rubricNode != null && tocListNode == null) {
				throw new CheckedLoggingException();
			} else {
				boolean party = false;

				NavNode myItem = new TreeNodeImpl();
				if (linkNode != null) {
					List<NavItem> myItems = new ArrayList<>();
					this.collectEntries(linkNode, myItems);
					if (myItems != null && !myItems.isEmpty()) {
						// One node per entry is added side by side; myItem ends as the last of
						// them, so any nested list attaches under the last entry.
						for(Iterator iterator = myItems.iterator(); iterator.hasNext(); ) {
							NavItem item = (NavItem)iterator.next();
							NavNode nav = new TreeNodeImpl();
							nav.setItem(item);
							items.add(nav);
							myItem = nav;
						}
					} else {
						throw new CheckedLoggingException();
					}
				} else if (rubricNode != null) {
					NavItem item = new NavItemImpl();
					if (!this.fillLabel(rubricNode, item)) {
						throw new CheckedLoggingException();
					}

					party = true;
					NavNode nav = new TreeNodeImpl();
					nav.setItem(item);
					items.add(nav);
					myItem = nav;
				}

				if (tocListNode != null) {
					this.collectChildren(tocListNode, myItem);
					// A heading without its own link takes the target of its first child.
					if (party) {
						// The heading needs at least one child to copy its target from, so an
						// empty nested list throws.
						if (myItem.getChildren().size() == 0) {
							throw new CheckedLoggingException();
						}

						myItem.getItem().setUrl(myItem.getChildren().get(0).getItem().getUrl());
						myItem.getItem().setTitle(myItem.getChildren().get(0).getItem().getTitle());
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public NavNodeList getToc() {
		return this.navNodes;
	}

	private String mapType(String type) {
		// Tokens arrive lower-cased from splitTags; bodymatter becomes text and every other type
		// passes through unchanged.
		return type.equalsIgnoreCase("bodymatter") ? "text" : type;
	}

	static {
		// Runs once when the class is initialized, so the logger exists before any instance
		// parses.
		logger = MessageLoaderFactory.getInstance();
	}
}

/*
 * Builds an EPUB navigation document in the inherited DOM and writes it as indented XML. write
 * runs four steps in a fixed order: a charset meta and a title go into the head, then a
 * table-of-contents nav and, when guide items exist, a landmarks nav are appended to the body, so
 * the TOC always comes before the landmarks. TOC entries come from navStore nodes and landmark
 * entries from opfStore's navigation items. Both become ol/li/a lists whose links take each item's
 * URL. A TransformerException during serialization is rethrown as a ProcessingException naming the
 * output path.
 */
package com.amazon.q.epub.writer;

import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.NavigationFile;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.conversion.errors.MessageCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Write the navigation document with the table of contents and landmarks.
 * 
 */
public class NavDocumentWriter extends NavigationFile {
    /**
     * These element and attribute names are shared by both nav sections; toc and landmarks each
     * serve as both the epub:type value and the id.
     */
    private static final String NAV_TAG = "nav";
    private static final String EPUB_TYPE_ATTR = "epub:type";
    private static final String TOC_ID = "toc";
    private static final String LANDMARKS_ID = "landmarks";
    private static final String ID_ATTR = "id";
    
    private static final String HEADING_TAG = "h1";
    private static final String TOC_HEADING = "Table of Contents";

    private static final String LIST_TAG = "ol";
    private static final String ITEM_TAG = "li";
    private static final String LINK_TAG = "a";

    private static final String GUIDE_HEADING = "Guide";
    
    private static final String UTF8_CHARSET = "utf-8";
    private static final String CHARSET_ATTR = "charset";

    private static final String CONTENT_TITLE = "Content";
    /**
     * This fallback link is used when navStore has no nodes, so the TOC list is never empty in
     * that case.
     */
    private static final String CONTENT_HREF = "xhtml/xhtml-0-0.xhtml";
    
    /**
     * Written in place of a blank label so the link still has non-empty text content.
     */
    private static final String NBSP = "\u00a0";

    public NavDocumentWriter(String filePrefix, String sourcePath, String title) throws ParserConfigurationException {
        super(filePrefix, sourcePath, title);
    }

    @Override
    public void write() throws ProcessingException {
        
        // Add character encoding declaration
        addCharsetMeta();

        // Add title
        addTitle();
        
        // Add TOC nav element
        addTocList();

        // Add guide nav element
        addLandmarks();

        try {
            final Map<String, String> outputProperties = new HashMap<>();
            // Indentation is the only output property set here, and the map is built fresh on each
            // call.
            outputProperties.put (OutputKeys.INDENT, "yes");
            XmlUtils.writeDocument(document, getAbsolutePath(), outputProperties, true);
        } catch (TransformerException e) {
            throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_HTML_FILE_WRITE_FAILURE, e, getAbsolutePath());
        }
    }

    /**
     * Returns the shared DOM as is without adding anything, so calling it has no effect on the
     * output.
     */
    public Document buildSkeleton() {
        return document;
    }
    
    void addCharsetMeta() {
        final Element head = getHead();
        final Element element = document.createElement("meta");
        element.setAttribute(CHARSET_ATTR, UTF8_CHARSET);
        head.appendChild(element);
    }
    
    /**
     * Add the title element to the head.
     */
    void addTitle() {
        final Element head = getHead();
        final Element title = document.createElement("title");
        // The title text is taken from the inherited sourcePath field rather than from any
        // constant.
        title.setTextContent(sourcePath);
        head.appendChild(title);
    }
    
    void addTocList() {
        final Element body = getBody();
        final Element nav = createTocNav();
        final List<NavNode> navNodes = navStore.getNodes();

        final Element list = document.createElement(LIST_TAG);

        // Only an empty node list triggers the default item; a list whose nodes all have null
        // items stays an empty ol.
        if (navNodes.isEmpty()) {
            final Element listItem = createDefaultTocItem();
            list.appendChild(listItem);
        } else {
            for (NavNode navNode : navNodes) {
                final NavItem navItem = navNode.getItem();
                // Nodes without an item are skipped without a placeholder, so the list can hold
                // fewer entries than navNodes.
                if (navItem == null) {
                    continue;
                }
                final Element listItem = createTocItem(navItem);
                list.appendChild(listItem);
            }
        }

        nav.appendChild(list);
        body.appendChild(nav);
    }

    private Element createTocItem(NavItem navItem) {
        final Element li = document.createElement(ITEM_TAG);
        final Element link = document.createElement(LINK_TAG);

        // A label made only of whitespace, such as "  ", trims to empty and is treated as blank.
        boolean isEmptyText = StringUtils.isEmpty(navItem.getLabel().trim());
        boolean isCarriageReturn = navItem.getLabel().equalsIgnoreCase("\r");

        // Blank labels are written as a non-breaking space
        if (isEmptyText || isCarriageReturn) {
            link.setTextContent(NBSP);
        } else {
            link.setTextContent(navItem.getLabel());
        }

        link.setAttribute("href", navItem.getUrl());
        li.appendChild(link);
        return li;
    }

    private Element createDefaultTocItem() {
        final Element li = document.createElement(ITEM_TAG);
        final Element link = document.createElement(LINK_TAG);
        link.setTextContent(CONTENT_TITLE);
        link.setAttribute("href", CONTENT_HREF);
        li.appendChild(link);
        return li;
    }

    private Element createTocNav() {
        final Element nav = document.createElement(NAV_TAG);
        nav.setAttribute(EPUB_TYPE_ATTR, TOC_ID);
        nav.setAttribute(ID_ATTR, TOC_ID);

        final Element heading = document.createElement(HEADING_TAG);
        heading.setTextContent(TOC_HEADING);
        nav.appendChild(heading);
        return nav;
    }

    void addLandmarks() {
        final List<NavItem> guideItems = this.opfStore.getNavigation().getItems();
        // No landmarks nav is emitted at all when there are no guide items; unlike the TOC, there
        // is no default entry.
        if (guideItems.isEmpty()) {
            return;
        }

        final Element body = getBody();
        final Element nav = createLandmarksNav();
        final Element list = document.createElement(LIST_TAG);

        for (NavItem navItem : guideItems) {
            final Element li = createLandmarkItem(navItem);
            list.appendChild(li);
        }

        nav.appendChild(list);
        body.appendChild(nav);
    }

    private Element createLandmarkItem(NavItem navItem) {
        final Element li = document.createElement(ITEM_TAG);
        final Element link = document.createElement(LINK_TAG);

        // Landmark labels are copied as is, without the non-breaking-space substitution the TOC
        // applies.
        link.setTextContent(navItem.getLabel());
        // The item's type becomes the link's epub:type, marking which landmark it is.
        link.setAttribute(EPUB_TYPE_ATTR, navItem.getType());
        link.setAttribute("href", navItem.getUrl());
        li.appendChild(link);
        return li;
    }

    private Element createLandmarksNav() {
        final Element nav = document.createElement(NAV_TAG);
        nav.setAttribute(EPUB_TYPE_ATTR, LANDMARKS_ID);
        nav.setAttribute(ID_ATTR, LANDMARKS_ID);

        final Element heading = document.createElement(HEADING_TAG);
        heading.setTextContent(GUIDE_HEADING);
        nav.appendChild(heading);
        return nav;
    }

}

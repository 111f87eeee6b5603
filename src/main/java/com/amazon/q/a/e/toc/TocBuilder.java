package com.amazon.q.a.e.toc;

import com.amazon.q.a.model.TocNavType;
import com.amazon.epub.toc.spi.TocSource;
import com.amazon.epub.toc.parse.TocNavigationParser;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.item.impl.NavItemImpl;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.reader.book.navigation.tree.impl.TreeImpl;
import com.amazon.reader.book.navigation.tree.impl.TreeNodeImpl;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the guide navigation of a book from its navigation document or, failing that, from the OPF guide.
 */
public class TocBuilder {
    private final Book book;
    private final String opfPath;
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Creates an instance bound to the given book and OPF file path.
     *
     * @param book the book to build the guide navigation for
     * @param opfPath the path to the OPF file
     */
    public TocBuilder(Book book, String opfPath) {
        this.book = book;
        this.opfPath = opfPath;
    }

    /**
     * Loads the navigation tree from the navigation document when present, otherwise from the OPF guide
     * nodes, and removes duplicate entries.
     *
     * @param guideNodes the OPF {@code <guide>} nodes to fall back on when no navigation document exists
     */
    public void load(List<Node> guideNodes) {
        NavNodeList tree = readNavDocument();
        // The guide nodes are used when there is no navigation item, when it fails to parse, or
        // when it yields no entries at all.
        if (tree == null || tree.getNodes().isEmpty()) {
            tree = buildFromNodes(guideNodes);
        }

        if (tree != null) {
            // Duplicates are dropped before the tree is handed to the book, so the navigation
            // never holds more than one entry per type except cover and text.
            removeDuplicates(tree);
            book.getNavigation().setTree(tree);
        }
    }

    /**
     * Keeps only the last entry of each type, except for cover and text entries, which may repeat.
     */
    private void removeDuplicates(NavNodeList tree) {
        List<NavNode> nodes = tree.getNodes();
        List<NavNode> duplicates = new ArrayList<>();
        Map<String, NavNode> nodeMap = new LinkedHashMap<>();

        for (NavNode node : nodes) {
            String type = node.getItem().getType();
            // Cover and text entries go into the map but never into duplicates, so every one of
            // them is kept. The check ignores case, while the map keys for other types are
            // case-sensitive.
            if (type.equalsIgnoreCase("cover") || type.equalsIgnoreCase("text")) {
                nodeMap.put(type, node);
            } else {
                // The earlier node is marked as a duplicate, so the last one wins. For example,
                // types toc, cover, toc lose the first toc.
                if (nodeMap.containsKey(type)) {
                    duplicates.add(nodeMap.get(type));
                }
                nodeMap.put(type, node);
            }
        }

        // Removal waits until the loop ends, so the list is not changed while the loop walks it.
        for (NavNode dup : duplicates) {
            tree.getNodes().remove(dup);
        }
    }

    private NavNodeList readNavDocument() {
        Item item = book.getNavItem();
        if (item == null) {
            return null;
        }

        TocSource parser = new TocNavigationParser(TocNavType.TOC_LANDMARKS_NAV);
        try {
            parser.load(item.getAbsolutePath());
        } catch (CheckedLoggingException e) {
            logger.warn(MessageCode.YJEPUBEDITINGSDK_NAV_GUIDE_FAILED, item.getAbsolutePath());
            return null;
        }

        return parser.getToc();
    }

    private NavNodeList buildFromNodes(List<Node> guideNodes) {
        NavNodeList nodes = new TreeImpl();

        for (Node guideNode : guideNodes) {
            NodeList guideWalker = guideNode.getChildNodes();
            for (int j = 0; j < guideWalker.getLength(); j++) {
                Node node = guideWalker.item(j);

                // Text, comment and whitespace children of the guide are skipped, so only elements
                // become entries.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NavNode familyElement = new TreeNodeImpl();
                    familyElement.setItem(parseNavPoint((Element) node));
                    nodes.addNode(familyElement);
                }
            }
        }

        return nodes;
    }

    private NavItem parseNavPoint(Element node) {
        NavItem item = new NavItemImpl();
        // DOM getAttribute returns an empty string for a missing attribute, so the label is then
        // empty rather than null.
        item.setLabel(node.getAttribute("title"));

        String href = node.getAttribute("href");
        // A blank href leaves both url and title unset.
        if (href != null && !href.trim().isEmpty()) {
            href = href.trim();

            item.setUrl(href);
            // The href is resolved against the OPF file's folder. For example,
            // "/book/OEBPS/content.opf" with "Text/ch1.xhtml" gives "/book/OEBPS/Text/ch1.xhtml".
            // If the canonical path fails, the title stays unset.
            File file = new File(FilenameUtils.concat(new File(opfPath).getParent(), href));
            try {
                item.setTitle(file.getCanonicalPath());
            } catch (IOException e) {
                /* intentionally no-op */
            }
        }

        // A missing or blank type leaves the item's type unset.
        String type = node.getAttribute("type");
        if (type != null && !type.trim().isEmpty()) {
            item.setType(type.trim());
        }

        return item;
    }
}

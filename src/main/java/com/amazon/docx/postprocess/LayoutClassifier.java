package com.amazon.docx.postprocess;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import com.amazon.util.inline.InlineStyle;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Helper class to get display type of the node. Check for inline-ness of neighbour
 * if not found explicitly.
 */
 class LayoutClassifier {

    /**
     * Tags treated as block when the element has no inline display style. img and svg are not
     * listed; they are handled as replaced elements elsewhere.
     */
    private static final Set<String> BLOCK_TAGS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{
                    "address", "article", "aside", "audio", "blockquote", "canvas", "center", "dd", "dt", "dir",
                    "div", "dl", "fieldset", "frameset", "figcaption", "figure", "footer", "form", "h1", "h2",
                    "h3", "h4", "h5", "h6", "header", "hgroup", "hr", "noscript", "ol", "li", "output", "p", "pre",
                    "section", "table", "thead", "tbody", "tfoot", "th", "tr", "td", "ul"
            })));

    private static final Set<String> REPLACED_TAGS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("img", "svg")));

    /**
     * Maps the inline display type possible values to layout types.
     */
    private static final Map<String, LayoutType> DISPLAY_VALUES =
        Collections.unmodifiableMap(
                new HashMap<String, LayoutType>() {{
                    put("block", LayoutType.BLOCK);
                    put("inline", LayoutType.INLINE);
                    put("none", LayoutType.EMPTY);
                    put("inline-block", LayoutType.INLINE_BLOCK);
                }});

    /**
     * UNKNOWN means no display style was set or the neighbours were inconclusive. UNSUPPORTED
     * means a display value outside DISPLAY_VALUES, such as "flex".
     */
    enum LayoutType { BLOCK, INLINE, EMPTY, INLINE_BLOCK, UNKNOWN, UNSUPPORTED };

    /**
     * Finds and returns layout type of the given node.
     * @return block/inline/empty/unsupported/unknown.
     */
    static LayoutType getLayoutType(Node node) throws Exception {
        LayoutType type = getDisplayType(new InlineStyle(node));
        // An explicit block or unsupported display is returned as is. Any other value is decided
        // by what lies on either side of the node.
        if (type != LayoutType.BLOCK && type != LayoutType.UNSUPPORTED) {
            // block type we are confident about
            // for inline|empty|inline-block, check for sibling's layout types to be sure
            final LayoutType leftType = resolveSiblingType(node, false);
            final LayoutType rightType = resolveSiblingType(node, true);
            // One inline neighbour is enough to make the node inline. Block needs both sides to be
            // block. For example, text on the left and a div on the right gives INLINE.
            if (leftType == LayoutType.INLINE || rightType == LayoutType.INLINE) {
                return LayoutType.INLINE;
            } else if (leftType == LayoutType.BLOCK && rightType == LayoutType.BLOCK) {
                return LayoutType.BLOCK;
            }

            // Mixed outcomes land here, such as block on one side and unsupported on the other.
            return LayoutType.UNKNOWN;
        }

        // block or unsupported display type
        return type;
    }

    private static boolean isReplaced(Node node) {
        // check for specific elements: img, svg
        return REPLACED_TAGS.contains(node.nodeName().toLowerCase());
    }

    /**
     * For inline-block elements, img and svg count as inline content. A childless element counts
     * as empty, so the scan skips past it. Anything else is unsupported, because its contents are
     * not inspected.
     */
    private static LayoutType getLeafType(Node node) {
        return isReplaced(node)
            ? LayoutType.INLINE
            : (node.childNodes().size() == 0)
            ? LayoutType.EMPTY
            : LayoutType.UNSUPPORTED;
    }

    /**
     * The direction picks the end of an inline element nearest the node being classified. Looking
     * right it takes the first child, and looking left it takes the last child.
     */
    private static LayoutType resolveType(Node node, boolean forward) throws Exception {
        if (!(node instanceof TextNode)) {
            if (node instanceof Element) {
                final LayoutType type = getNodeType(node);
                if (type == LayoutType.INLINE_BLOCK) {
                    return getLeafType(node);
                } else if (type == LayoutType.INLINE) {
                    return isReplaced(node)
                        ? LayoutType.INLINE
                        : resolveChildrenType(node, forward);
                }

                // block | empty | unsupported
                return type;
            }
            // return empty for other things like Comments, CDATAs, etc.
            return LayoutType.EMPTY;
        }

        // Text that is only whitespace or non-breaking spaces does not separate content. EMPTY
        // lets the scan move on past it.
        return isBlankText((TextNode) node)
            ? LayoutType.EMPTY
            : LayoutType.INLINE;
    }

    /**
     * Finds block or inline layout of the node classifying node by node.
     */
    private static LayoutType getNodeType(Node node) throws Exception {
        // <br> is considered block type to denote break
        if (node.nodeName().equalsIgnoreCase("br")) {
            // br is checked before any style, so a display style set on a br is ignored.
            return LayoutType.BLOCK;
        }

        final InlineStyle inlineStyle = new InlineStyle(node);
        final LayoutType type = getDisplayType(inlineStyle);
        // An explicit display style always wins over the tag default.
        if (type != LayoutType.UNKNOWN) { return type; }

        // Tags not in BLOCK_TAGS, including unfamiliar ones, default to inline.
        final String tagName = inlineStyle.getTagName().toLowerCase();
        // tags listed here are by default treated as block types
        // if display is not specified.
        return BLOCK_TAGS.contains(tagName)
            ? LayoutType.BLOCK
            : LayoutType.INLINE;
    }

    private static LayoutType getDisplayType(InlineStyle inlineStyle) throws Exception {
        final String display = inlineStyle.getStyle().get("display");
        if (StringUtils.isBlank(display)) {
            return LayoutType.UNKNOWN;
        }

        // Case and surrounding whitespace are ignored, so " Block " maps to BLOCK.
        LayoutType type = DISPLAY_VALUES.get(display.trim().toLowerCase());
        return type == null
            ? LayoutType.UNSUPPORTED // other display values
            : type;
    }

    private static LayoutType resolveChildrenType(Node node, boolean forward) throws Exception {
        final List<Node> nodeList = node.childNodes();
        Node child = null;
        final ListIterator<Node> li =
            (forward) ? nodeList.listIterator() : nodeList.listIterator(nodeList.size());
        // Empty children are skipped and the first non-empty one decides. Nested inline elements
        // are resolved recursively.
        while ((child = nextChild(li, forward)) != null) {
            final LayoutType type = resolveType(child, forward);
            if (type != LayoutType.EMPTY) {
                return type;
            }
        }

        // all children are empty nodes
        return LayoutType.EMPTY;
    }

    private static Node nextChild(ListIterator<Node> li, boolean forward) {
        return (forward)
            ? li.hasNext() ? li.next() : null
            : li.hasPrevious() ? li.previous() : null;
    }

    /**
     * Look for siblings of the node whether it is inline or block and return
     * its layout type.
     */
    private static LayoutType resolveSiblingType(Node node, boolean forward) throws Exception {
        Node sibling = node;
        // Walks outward from the node, skipping empty siblings, until something decides the type.
        while ((sibling = getSibling(sibling, forward)) != null) {
            final LayoutType type = resolveType(sibling, forward);
            if (type != LayoutType.EMPTY) {
                return type;
            }
        }

        // no non-empty sibling in this direction. check for parent type
        final Node parent = node.parent();
        // Reaching the root without a decision treats that edge as a block boundary.
        if (parent == null) {
            return LayoutType.BLOCK;
        }

        // An inline parent's edge does not end the line, so the search continues from the parent's
        // own siblings. Any other parent type is the boundary and is returned.
        final LayoutType type = getNodeType(parent);
        return (type == LayoutType.INLINE)
            ? resolveSiblingType(parent, forward)
            : type;
    }

    private static Node getSibling(Node node, boolean forward) {
        if (node == null) return node;
        return (forward)
            ? node.nextSibling()
            : node.previousSibling();
    }

    private static boolean isBlankText(TextNode node) {
        // Non-breaking spaces are mapped to plain spaces first so that a run of them counts as
        // blank.
        return StringUtils.isBlank(node.text().replace('\u00A0', ' '));
    }
}

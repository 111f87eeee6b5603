/*
 * Collects the raw attributes of one styled node and its immediate neighbours as upper-cased
 * strings under fixed keys. toMap triggers load, which first reads the node's declared and
 * computed style maps and then runs the compute steps that read them. If the node is null, nothing
 * is computed and every value stays the empty string. Each call to toMap reloads and recomputes
 * before copying the fields into a new map.
 */
package com.amazon.adapter.feature;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderContext;
import com.amazon.error.CheckedLoggingException;

public class NodeAttributes
{

    /**
     * Elements that carry this attribute are left out of the child count.
     */
    public static final String MARKER_KEY = "amzn-marker";
    public static final String NEXT_SIB_TEXT_LENGTH_KEY = "NEXT_SIB_ANY_NODE_PURE_TEXT_LENGTH";
    public static final String PREV_SIB_TEXT_LENGTH_KEY = "PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH";
    public static final String COMPUTED_TEXT_INDENT_KEY = "COMPUTED_STYLE_TEXT_INDENT";
    public static final String COMPUTED_MARGIN_LEFT_KEY = "COMPUTED_STYLE_MARGIN_LEFT";
    public static final String NODE_ID_KEY = "NODE_ID";
    public static final String NODE_CHILDREN_COUNT_KEY = "NODE_CHILDREN_COUNT";
    public static final String NODE_NAME_KEY = "NODE_NAME";
    public static final String NODE_SRC_ID_KEY = "NODE_SRC_ID";
    public static final String NODE_PROCESSABLE_KEY = "NODE_PROCESSABLE";
    public static final String NODE_TEXT_LENGTH_KEY = "NODE_TEXT_LENGTH";
    public static final String STYLE_MARGIN_LEFT_KEY = "STYLE_MARGIN_LEFT";
    public static final String STYLE_TEXT_INDENT_KEY = "STYLE_TEXT_INDENT";
    public static final String STYLE_WIDTH_KEY = "STYLE_WIDTH";

    private final NodeNeighborhood nodeWrapper;
    private final StyledNode domNode;
    private final RenderContext renderContext;

    /**
     * Start out empty, so a failed style lookup leaves an empty map rather than null.
     */
    private Map<String, String> styles = new HashMap<String, String>();
    private Map<String, String> computedStyles = new HashMap<String, String>();

    /**
     * Every value defaults to the empty string until load fills it in.
     */
    private String marginLeft = "";
    private String childCount = "";
    private String nextSibTextLength = "";
    private String prevSibTextLength = "";
    private String processable = "";
    private String computedTextIndent = "";
    private String computedMarginLeft = "";
    private String srcId = "";
    private String textLength = "";
    private String nodeName = "";
    private String nodeId = "";
    private String textIndent = "";
    private String width = "";

    public NodeAttributes(NodeNeighborhood nodeWrapper, RenderContext renderContext)
    {
        this.nodeWrapper = nodeWrapper;
        this.renderContext = renderContext;
        this.domNode = this.nodeWrapper.getCurrentNode();
    }

    /**
     * The returned map is a fresh anonymous HashMap filled in its initializer, so changing it does
     * not touch these fields.
     */
    public Map<String, String> toMap()
    {
        load();

        return new HashMap<String, String>()
        {
            {
                put(NODE_SRC_ID_KEY, srcId);
                put(NEXT_SIB_TEXT_LENGTH_KEY, nextSibTextLength);
                put(PREV_SIB_TEXT_LENGTH_KEY, prevSibTextLength);
                put(COMPUTED_TEXT_INDENT_KEY, computedTextIndent);
                put(COMPUTED_MARGIN_LEFT_KEY, computedMarginLeft);
                put(STYLE_MARGIN_LEFT_KEY, marginLeft);
                put(NODE_CHILDREN_COUNT_KEY, childCount);
                put(NODE_ID_KEY, nodeId);
                put(NODE_NAME_KEY, nodeName);
                put(NODE_PROCESSABLE_KEY, processable);
                put(NODE_TEXT_LENGTH_KEY, textLength);
                put(STYLE_WIDTH_KEY, width);
                put(STYLE_TEXT_INDENT_KEY, textIndent);
            }
        };
    }

    private void load()
    {
        if (domNode != null)
        {
            loadStyleMaps();
            computeAll();
        }
    }

    /**
     * The two lookups are tried separately, so a failure in one still lets the other map load.
     */
    private void loadStyleMaps()
    {
        try
        {
            styles = domNode.getStyleMap();
        }
        catch (CheckedLoggingException ex)
        {
            // keep the previous map
        }

        try
        {
            computedStyles = domNode.getComputedStyleMap();
        }
        catch (CheckedLoggingException ex)
        {
            // keep the previous map
        }
    }

    private void computeAll()
    {
        computeSrcId();
        computeMarginLeft();
        computeChildCount();
        computeNextSibTextLength();
        computePrevSibTextLength();
        computeProcessable();
        computeTextIndent();
        computeWidth();
        computeTextLength();
        computeNodeName();
        computeNodeId();
    }

    /**
     * The length of the next sibling's whole text content is used only when a next sibling exists
     * and either the node has no first child or getNextSiblingIndex is below getNextTextIndex.
     * Otherwise the value is "0".
     */
    private void computeNextSibTextLength()
    {
        int siblingCount = nodeWrapper.getNextTextIndex();
        int currentIndex = nodeWrapper.getNextSiblingIndex();

        boolean isNextSiblingAny = nodeWrapper.getNextSibling() != null && (nodeWrapper.getFirstChild() == null || currentIndex < siblingCount);

        if (isNextSiblingAny)
        {
            nextSibTextLength = String.valueOf(nodeWrapper.getNextSibling().getNode().getTextContent().length());
        }
        else
        {
            nextSibTextLength = "0";
        }
    }

    /**
     * When the attribute map is null, nodeId keeps its previous value, which is the empty string
     * on the first load.
     */
    private void computeNodeId()
    {
        if (domNode.getAttributes() != null)
        {
            nodeId = domNode.getAttributes().get("amzn-node-id");

            if (nodeId == null)
            {
                nodeId = "";
            }
        }
    }

    private void computeNodeName()
    {
        nodeName = domNode.getTagName().toUpperCase(Locale.ENGLISH);
    }

    /**
     * "2" when display is exactly "inline-block" (case-sensitive) or when the node's amzn-node-id
     * is known to the render context's HTML info. Every other node gets "1".
     */
    private void computeProcessable()
    {
        // when node is inline block
        if (styles.containsKey("display") && styles.get("display") != null && styles.get("display").compareTo("inline-block") == 0)
        {
            processable = "2";
        }
        else
        {
            // The attribute map is null-checked here, as in computeNodeId and
            // computeSrcId.
            String nodeId = domNode.getAttributes() != null ? domNode.getAttributes().get("amzn-node-id") : null;
            if (nodeId != null && renderContext.getHtmlInfo().hasFeature(nodeId))
            {
                processable = "2";
            }
            else
            {
                processable = "1";
            }
        }
    }

    private void computeTextLength()
    {
        if (domNode != null)
        {
            textLength = String.valueOf(domNode.getNode().getTextContent().length()).toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Mirrors computeNextSibTextLength, using the previous sibling and its indices.
     */
    private void computePrevSibTextLength()
    {
        int siblingCount = this.nodeWrapper.getPreviousTextIndex();
        int currentIndex = this.nodeWrapper.getPreviousSiblingIndex();

        boolean isPrevSiblingAny = this.nodeWrapper.getPreviousSibling() != null && (this.nodeWrapper.getFirstChild() == null || currentIndex < siblingCount);

        if (isPrevSiblingAny)
        {
            prevSibTextLength = String.valueOf(this.nodeWrapper.getPreviousSibling().getNode().getTextContent().length());
        }
        else
        {
            prevSibTextLength = "0";
        }
    }

    private void computeSrcId()
    {
        if (domNode.getAttributes() != null)
        {
            srcId = domNode.getAttributes().get("amzn-src-id");

            if (srcId == null)
            {
                srcId = "";
            }
        }
    }

    /**
     * A percentage indent is replaced by the computed indent when one exists, so "5%" becomes its
     * resolved value. String.valueOf turns a missing computed indent into the text "NULL" after
     * upper-casing, not an empty string.
     */
    private void computeTextIndent()
    {
        textIndent = styles.get("text-indent");

        if (textIndent == null)
        {
            textIndent = "";
        }
        else if (textIndent.endsWith("%") && computedStyles.containsKey("text-indent"))
        {
            textIndent = computedStyles.get("text-indent").toUpperCase(Locale.ENGLISH);
        }

        textIndent = textIndent.toUpperCase(Locale.ENGLISH);
        computedTextIndent = String.valueOf(computedStyles.get("text-indent")).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Unlike indent and margin, a percentage width is kept as written, e.g. "50%" stays "50%".
     */
    private void computeWidth()
    {
        width = styles.get("width");

        if (width == null)
        {
            width = "";
        }

        width = width.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Counts only element children without the marker attribute and skips text and comment nodes.
     * For example, a paragraph with some text, one span and one marked element counts 1.
     */
    void computeChildCount()
    {
        NodeList nl = domNode.getNode().getChildNodes();

        int count = 0;

        for (int k = 0; k < nl.getLength(); k++)
        {
            if (nl.item(k).getNodeType() == Node.ELEMENT_NODE)
            {
                StyledNode n = new StyledNode(nl.item(k), false);
                if (n.getAttributes() == null || !n.getAttributes().containsKey(MARKER_KEY))
                {
                    count++;
                }
            }
        }

        this.childCount = String.valueOf(count);
    }

    /**
     * Resolves a percentage margin from the computed styles, the same way computeTextIndent does.
     * A missing computed margin becomes "NULL" in computedMarginLeft.
     */
    void computeMarginLeft()
    {
        marginLeft = styles.get("margin-left");
        String computedMarginLeftStyle = computedStyles.get("margin-left");

        if (marginLeft == null)
        {
            marginLeft = "";
        }
        else if (marginLeft.endsWith("%") && computedStyles.containsKey("margin-left"))
        {
            marginLeft = computedMarginLeftStyle;
        }

        marginLeft = marginLeft.toUpperCase(Locale.ENGLISH);
        computedMarginLeft = String.valueOf(computedMarginLeftStyle).toUpperCase(Locale.ENGLISH);
    }
}

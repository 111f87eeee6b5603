/*
 * Rewrites unmarked nodes into inline layout, working depth first: transform simplifies every
 * child subtree before the node itself. Each simplified node has its spacing copied as em values
 * and its vertical margins folded into padding where allowed. Sized boxes have their width or
 * height turned into padding taken from computed edges. The node's neighbours are tidied, float is
 * removed, and display becomes inline unless it is none. The style map is then written back to the
 * element, and one metric unit is counted per node.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderContext;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Convert content into simple inline layout
 */
public class InlineSimplifier implements PostProcessor {

    private final Logger2 logger = MessageLoaderFactory.getInstance();
    private final RenderContext context;
    /**
     * The eight physical box properties copied from computed style as em values; each is handled
     * on its own, so set iteration order does not matter.
     */
    private static final Set<String> spacingProperties = Collections.unmodifiableSet(new HashSet<String>() {{
        add("margin-left");
        add("margin-right");
        add("margin-top");
        add("margin-bottom");
        add("padding-top");
        add("padding-left");
        add("padding-bottom");
        add("padding-right");

    }});

    public InlineSimplifier(RenderContext context) {
        this.context = context;
    }

    @Override
    public void transform(Node node) throws CheckedLoggingException {
        // A marked node stops the recursion, so neither it nor any of its descendants is
        // simplified.
        if (!HtmlStyles.isUnmarkedNode(node, context)) {
            return;
        }

        //simplify the children first;
        simplifyChildren(node.getChildNodes());
        simplifyNode(node);
        // Adds 1.0 per simplified node, so a node with two simplified children contributes 3.0 in
        // total.
        context.getAdapterSettings().addValue(MetricName.CONTENT_SIMPLIFIED_TO_INLINE_LAYOUT, 1.0);
    }

    private void simplifyChildren(NodeList childList) throws CheckedLoggingException {
        // The NodeList is live and its length is re-read on every pass, so siblings removed by
        // collapseNeighbors while a child is transformed shrink the list seen by later passes.
        for (int i = 0; i < childList.getLength(); i++) {
            transform(childList.item(i));
        }
    }

    private void simplifyNode(Node node) throws CheckedLoggingException {
        //get styled node.
        StyledNode styledNode = new StyledNode(node);
        // Read before any changes, so the final none check uses the node's original display value.
        String displayAttribute = styledNode.getStyleMap().get("display");

        //copy paddings and margins
        copyBoxProperties(styledNode);
        // Runs after copyBoxProperties so the merge works on the em values just copied from
        // computed style.
        applyVerticalSpacing(styledNode);

        //adjust width/height
        adjustDimensions(styledNode);

        //If there is space/empty lines around the element, collapse them
        collapseNeighbors(node, styledNode);

        //make the display style inline.
        styledNode.getStyleMap().remove("float");
        //ignore none values.
        if (!"none".equals(displayAttribute)) {
            styledNode.getStyleMap().put("display", "inline");
        }
        styledNode.applyToElement();
    }

    /**
     * Handles two cases. A br whose parent is ruby text or a ruby base is removed from that
     * parent. For a floated node, the following siblings are scanned as the comment below
     * describes.
     */
    private void collapseNeighbors(Node node, StyledNode styledNode) throws CheckedLoggingException {
        Node nextSibling;
        Node currentNode;
        StyledNode nodeStyle;
        String tempValue = null;
        if (HtmlStyles.isBrTag(styledNode)) {
            Node parentNode = node.getParentNode();
            StyledNode parentStyledNode = new StyledNode(parentNode);
            if (HtmlStyles.isRubyText(parentStyledNode) || HtmlStyles.isRubyBase(parentStyledNode)) {
                parentNode.removeChild(node);
            }
        }
        // For floated nodes, following empty content elements are removed and the first following
        // block element is turned inline.
        else if(HtmlStyles.isFloated(styledNode)) {
            currentNode = node;
            // set next sibling node
            while ((nextSibling = currentNode.getNextSibling()) != null){
                if((nextSibling.getNodeType() == Node.TEXT_NODE) && (!StringUtils.isBlank(nextSibling.getTextContent()))){
                    break;
                } else if (nextSibling.getNodeType() == Node.ELEMENT_NODE) {
                    nodeStyle = new StyledNode(nextSibling);
                    tempValue = nodeStyle.getAttributes().get("amzn-isemptynode");
                    //check for empty content. replace with anchor
                    if("true".equalsIgnoreCase(tempValue)){
                        // Anchor markers are inserted while the empty node is still attached, and
                        // only then is the node removed.
                        HtmlStyles.insertAnchorMarkers(nextSibling);
                        nextSibling.getParentNode().removeChild(nextSibling);
                    } else if("none".equalsIgnoreCase(nodeStyle.getStyleMap().get("display"))) {
                        currentNode = nextSibling;
                    }
                    else if("block".equalsIgnoreCase(nodeStyle.getStyleMap().get("display"))){
                       nodeStyle.getStyleMap().put("display", "inline");
                       nodeStyle.applyToElement();
                       break;
                    }
                    else{
                        break;
                    }
                } else{
                    currentNode = nextSibling;
                }
            }
        }
    }

    /**
     * Images get their width and height copied as em values; other nodes with an explicit size
     * along the inline axis have that size converted into padding.
     */
    private void adjustDimensions(StyledNode styledNode) throws CheckedLoggingException {
        //copy width/height.
        if (styledNode.getTagName().equalsIgnoreCase("img")) {
            copyStyleProperty(styledNode, "width");
            copyStyleProperty(styledNode, "height");
        }
        else if (needsDimensionAdjust(styledNode)) {
            adjustInlineBlockPadding(styledNode);
        }
    }

    /**
     * Merge vertical margins and paddings into the padding properties.
     *
     * @param styledNode the node that its vertical spacing will be simplified
     * @throws CheckedLoggingException
     */
    private void applyVerticalSpacing(StyledNode styledNode) throws CheckedLoggingException {
        // Block-start and block-end are mapped to physical margin and padding names for this
        // node's writing mode and direction before any merge.
        WritingMode writingMode = HtmlStyles.getWritingMode(styledNode);
        Direction direction = HtmlStyles.getDirection(styledNode);
        try {
            HtmlMapper htmlMapper = HtmlMapper.getInstance();
            String cssMarginTopProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction));
            String cssMarginBottomProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction));
            String cssPaddingTopProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_START, writingMode, direction));
            String cssPaddingBottomProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_END, writingMode, direction));
            // hasVisibleBorder is true when the node draws no border and has no background, so
            // vertical margins are folded into padding only then. Otherwise they are left
            // untouched and only a debug message is logged.
            if (HtmlStyles.hasVisibleBorder(styledNode, true)) {
                mergeSpacing(styledNode, cssMarginTopProperty, cssPaddingTopProperty, writingMode);
                mergeSpacing(styledNode, cssMarginBottomProperty, cssPaddingBottomProperty, writingMode);
            } else {
              Map styleMap = styledNode.getStyleMap();
              if (styleMap.containsKey(cssMarginTopProperty) || styleMap.containsKey(cssMarginBottomProperty))
              {
                  logger.debug(MessageCode.YJ_ADAPTER_CONTENT_SIMPLIFIER_DEBUG, "Ignoring vertical margins applied at inline block node since it has border/background in it. Id = " + styledNode.getAttributes().get("id"));
              }
              
            }
        } catch (MappingException2 e) {
            // Unlike the block converter, a mapping failure here is rethrown as a checked logging
            // exception rather than swallowed.
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, "Error in mapping yj property to css property");
        }
    }

    /**
     * Merge the padding and margin for the passed css property, set the merged value to the padding,
     * and set the margin to 0em.
     *
     * @param styledNode
     * @param cssMarginProperty
     * @param cssPaddingProperty
     * @throws CheckedLoggingException
     */
    private void mergeSpacing(StyledNode styledNode, String cssMarginProperty, String cssPaddingProperty, WritingMode writingMode) throws CheckedLoggingException {
        // Example: margin-top 1em with padding-top 0.5em becomes margin-top 0em and padding-top
        // 1.5em. With margin -1em in horizontal-tb, the margin is dropped and padding stays 0.5em.
        // With 1em and 10px the units differ, so no sum is produced and only margin 0em remains.
        Map styledMap = styledNode.getStyleMap();
        Pair<Double, String> marginPair = HtmlStyles.parseNumericWithUnit(styledMap, cssMarginProperty);
        Pair<Double, String> paddingPair = HtmlStyles.parseNumericWithUnit(styledMap,
                                                                            cssPaddingProperty);
        // Negative values are dropped in horizontal writing mode or when the style helper asks for it.
        boolean dropNegativeSpacing = writingMode == WritingMode.HORIZONTAL_TB || context.getStyleHelper().isSpacingValidationEnabled();
        if (marginPair != null && (marginPair.getFirst()
                < 0.0) && dropNegativeSpacing) {
            marginPair = null;
        }
        if (paddingPair != null && (paddingPair.getFirst()
                < 0.0) && dropNegativeSpacing) {
            paddingPair = null;
        }
        // The margin is zeroed and the padding removed even when neither value parses; the padding
        // comes back only if a combined value exists.
        styledMap.put(cssMarginProperty, "0em");
        styledMap.remove(cssPaddingProperty);
        String newSpacing = combineSpacing(marginPair, paddingPair);
        if (newSpacing == null) {
            return;
        }
        styledMap.put(cssPaddingProperty, newSpacing);
    }

    /**
     * Combine two spacing values.
     *
     * @param margin
     * @param padding
     * @return null if both are missing or their units differ
     */
    private String combineSpacing(Pair<Double, String> margin, Pair<Double, String> padding) {
        // Formats the sum by plain double-to-string concatenation, so 1.5 and em give "1.5em" and
        // 2 gives "2.0em".
        Pair<Double, String> spacing = sumSpacingValues(margin, padding);
        if (spacing == null) {
            return null;
        }
        return spacing.getFirst() + spacing.getSecond();
    }

    /**
     * Adds together two spacing values.
     *
     * @param margin
     * @param padding
     * @return null if both are missing or their units differ
     */
    private Pair<Double, String> sumSpacingValues(Pair<Double, String> margin, Pair<Double, String> padding) {
        // A lone value is returned as is. Units are compared ignoring case and the margin's unit
        // is kept, so (1, "EM") plus (0.5, "em") gives (1.5, "EM").
        if (margin == null && padding == null) {
            return null;
        }
        if (margin == null) {
            return padding;
        } else if (padding == null) {
            return margin;
        }
        if (!margin.getSecond().equalsIgnoreCase(padding.getSecond())) {
            return null;
        }
        return Pair.of(margin.getFirst() + padding.getFirst(), margin.getSecond());
    }

    /**
     * No end-of-pass work is needed; every change is made per node in transform.
     */
    @Override
    public void finish() throws CheckedLoggingException {
    }

    private void copyBoxProperties(StyledNode styledNode) throws CheckedLoggingException {
        for (String propertyName : spacingProperties) {
            copyStyleProperty(styledNode, propertyName);
        }
    }

    /**
     * Derives padding from computed pixel edges and converts it to em using the computed font
     * size, then removes width (or height in vertical modes). Example: left 100, contentLeft 110,
     * contentRight 290, right 300, font-size 20 gives 0.5em on each side.
     */
    private void adjustInlineBlockPadding(StyledNode styledNode) throws CheckedLoggingException {
        boolean isIblockIBContext = HtmlStyles.isInlineBlock(styledNode) && HtmlStyles.isInlineBlockNested(styledNode);
        // Empty inline boxes and inline blocks nested in inline blocks are left exactly as they
        // are.
        if (HtmlStyles.isEmptyInlineBox(styledNode) || isIblockIBContext) {
            return;
        }

        Map computedMap = styledNode.getComputedStyleMap();
        Map styleMap = styledNode.getStyleMap();

        boolean isHorizontalWritingMode = HtmlStyles.getWritingMode(styledNode) == WritingMode.HORIZONTAL_TB;

        String leftPropertyName = isHorizontalWritingMode ? "left" : "top";
        String rightPropertyName = isHorizontalWritingMode ? "right" : "bottom";
        String contentLeftPropertyName = isHorizontalWritingMode ? "contentLeft" : "contentTop";
        String contentRightPropertyName = isHorizontalWritingMode ? "contentRight" : "contentBottom";

        Double boxLeft = HtmlStyles.getPxValue(computedMap, leftPropertyName);
        // A missing outer edge is logged against the node's source and the method returns before
        // any style is touched.
        if (boxLeft == null) {
            Anchor anchor = SourceMap.getInstance().createSource(styledNode);
            LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_COMPUTED_STYLE_PROPERTY_VALUE, anchor.resolve(), leftPropertyName, "null");
            return;
        }
        Double boxRight = HtmlStyles.getPxValue(computedMap, rightPropertyName);
        if (boxRight == null) {
            Anchor anchor = SourceMap.getInstance().createSource(styledNode);
            LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_COMPUTED_STYLE_PROPERTY_VALUE, anchor.resolve(), rightPropertyName, "null");
            return;
        }
        // Unboxed directly, so the computed map must supply a font size whenever both outer edges
        // are present.
        double fontSize = HtmlStyles.getPxValue(computedMap, "font-size");

        Double contentLeft = HtmlStyles.getPxValue(computedMap, contentLeftPropertyName);
        Double contentRight = HtmlStyles.getPxValue(computedMap, contentRightPropertyName);
        // Both content edges fall back to the left edge. For example, left 100 and right 160 give
        // a start padding of 0 and an end padding of 60px, so the whole box size becomes end
        // padding.
        if (contentLeft == null && contentRight == null) {
            // The element does not have size so all of its value should be padding.
            contentRight = boxLeft;
            contentLeft = boxLeft;
        }
        // Only one content edge is known, so the padding cannot be split and nothing changes.
        if (contentLeft == null || contentRight == null) {
            return; // cannot adjust padding if contentLeft or contentRight is missing
        }

        double leftPadding = contentLeft - boxLeft;
        double rightPadding = boxRight - contentRight;
        double leftEm = leftPadding / fontSize;
        double rightEm = rightPadding / fontSize;

        applyContentPadding(styledNode, leftEm, rightEm, isHorizontalWritingMode);
        // The size along the inline axis is dropped because the new padding now carries it.
        if (isHorizontalWritingMode) {
            styleMap.remove("width");
        } else {
            styleMap.remove("height");
        }
    }

    /**
     * An element that is empty or holds a single text node takes the values as padding properties
     * directly. Any other element gets inline spacer spans added as its first and last children
     * instead.
     */
    private void applyContentPadding(StyledNode styledNode, double leftEm, double rightEm, boolean isHorizontalWritingMode) throws CheckedLoggingException {
        NodeList childNodes = styledNode.getNode().getChildNodes();
        Map styleMap = styledNode.getStyleMap();
        if (childNodes.getLength() == 0 || (childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE)) {
            if (isHorizontalWritingMode) {
                // Combine with any padding already set on the element.
                Pair<Double, String> leftPadding = HtmlStyles.parseNumericWithUnit(styleMap, "padding-left");
                Pair<Double, String> rightPadding = HtmlStyles.parseNumericWithUnit(styleMap, "padding-right");

                // Added to any existing padding; if the existing padding is not in em,
                // combineSpacing returns null and null is stored as the value.
                styleMap.put("padding-left", combineSpacing(leftPadding, Pair.of(leftEm, "em")));
                styleMap.put("padding-right", combineSpacing(rightPadding, Pair.of(rightEm, "em")));
            } else {
                // Combine with any padding already set on the element.
                Pair<Double, String> topPadding = HtmlStyles.parseNumericWithUnit(styleMap, "padding-top");
                Pair<Double, String> bottomPadding = HtmlStyles.parseNumericWithUnit(styleMap, "padding-bottom");

                styleMap.put("padding-top", combineSpacing(topPadding, Pair.of(leftEm, "em")));
                styleMap.put("padding-bottom", combineSpacing(bottomPadding, Pair.of(rightEm, "em")));
            }
        } else {
            Node node = styledNode.getNode();
            Document document = node.getOwnerDocument();
            // We should add a padding space element inside element.
            if (!YjStyleUtils.approxEquals(leftEm, 0)) {
                String style = "display:inline;";
                if (isHorizontalWritingMode) {
                    style += "padding-left:";
                } else {
                    style += "padding-top:";
                }
                style += leftEm + "em";
                node.insertBefore(createSpanElement(document, style), node.getFirstChild());
            }
            if (!YjStyleUtils.approxEquals(rightEm, 0)) {
                String style = "display:inline;";
                if (isHorizontalWritingMode) {
                    style += "padding-right:";
                } else {
                    style += "padding-bottom:";
                }
                style += rightEm + "em";
                node.appendChild(createSpanElement(document, style));
            }
        }
    }

    private Element createSpanElement(Document document, String style) {
        Element ret = document.createElement("span");
        ret.setAttribute("style", style);
        return ret;
    }

    /**
     * Ruby and ruby-text nodes are never resized. Others qualify when a width (horizontal-tb) or
     * height (other modes) is set either as an attribute or in the style map.
     */
    private boolean needsDimensionAdjust(StyledNode styledNode) throws CheckedLoggingException {
        if (HtmlStyles.isRuby(styledNode) ||
                HtmlStyles.isRubyText(styledNode)) {
            return false;
        }
        if (HtmlStyles.getWritingMode(styledNode) == WritingMode.HORIZONTAL_TB) {
            if (styledNode.getAttributes().containsKey("width")
                    || styledNode.getStyleMap().containsKey("width")) {
                return true;
            }
        } else {
            if (styledNode.getAttributes().containsKey("height")
                    || styledNode.getStyleMap().containsKey("height")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the style property to the top level.
     *
     * @param styledNode   styled node.
     * @param propertyName style property name to convert.
     */
    private void copyStyleProperty(StyledNode styledNode, String propertyName) throws CheckedLoggingException {
        // The em value overwrites any specified value; a blank result leaves the style map
        // untouched.
        Map styledMap = styledNode.getStyleMap();
        String value = HtmlStyles.getEmValue(styledNode, propertyName);
        if (StringUtils.isBlank(value)) {
            return;
        }
        styledMap.put(propertyName, value);
    }
}

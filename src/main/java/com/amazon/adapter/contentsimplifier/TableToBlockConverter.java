/*
 * Flattens inline-block, floated and table-like nodes into plain block layout. For each candidate
 * that is not yet marked, transform first compares its computed width with that of its nearest
 * non-inline ancestor. When the widths differ it writes box-align and fit-width properties, and it
 * skips the node entirely if either width is unknown. For a floated node, following content then
 * absorbs its computed height, with the search climbing toward body, and a floated img is wrapped
 * in a block div. After BlockSimplifier runs, a margin-collapse flag is written, display becomes
 * block, float is dropped, the maps are applied and a metric is incremented.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.StyleProperty;
import com.amazon.adapter.render.StylePropertyUtils;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableToBlockConverter implements PostProcessor{
    public TableToBlockConverter(RenderContext context) {
        this.context = context;
    }

    @Override
    public void transform(Node node) throws CheckedLoggingException {
        if(!HtmlStyles.isUnmarkedNode(node, context)) {
            return;            
        }

        StyledNode styledNode = new StyledNode(node);
        if(!isTableCandidate(styledNode)) {
            return;
        }
        
        // A false result means a computed width was missing on the node or its ancestor, so the
        // node is not converted at all.
        if(!handleWidthMismatch(styledNode)) {
            return;
        }
        
        if(HtmlStyles.isFloated(styledNode)) {
            removeHeightFromSiblings(node, styledNode); //处理float元素的定高
            wrapImageInBlock(styledNode); //包装float+image情况
        }
        
        new BlockSimplifier(context).convertToBlock(styledNode);

        // Must run before the two lines below, since the check reads the node's display and float,
        // which they overwrite.
        applyMarginCollapse(styledNode);
        
        styledNode.getStyleMap().put("display", "block");
        styledNode.getStyleMap().remove("float");
        // Also writes the amzn-container-type attribute that markAsContainer staged in the
        // attribute map earlier.
        styledNode.applyToElement();
        context.getAdapterSettings().addValue(MetricName.CONTENT_SIMPLIFIED_TO_BLOCK_LAYOUT, 1.0);
    }
    

    /**
     * Holds row and row-group displays only; table and inline-table are absent, so
     * clearTableMargins leaves those nodes' margins alone.
     */
    private static final Set<String> TABLE_DISPLAY_VALUES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("table-row-group", "table-header-group", "table-footer-group", "table-row")));
    /**
     * Union of all margin, padding and border property names, removed together from table rows and
     * groups.
     */
    private static final Set<String> MARGIN_STYLES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            addAll(ConversionConstants.MARGIN_PROPERTIES);
            addAll(ConversionConstants.PADDING_PROPERTIES);
            addAll(ConversionConstants.BORDER_PROPERTIES);
        }
    });

    /**
     * 清除表格相关元素的边界样式
     * @param styledNode 被处理的HTML节点
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private void clearTableMargins(StyledNode styledNode) throws CheckedLoggingException {
        Map<String, String> styleMap = styledNode.getStyleMap();
        String display = styleMap.get("display");

        if (!TABLE_DISPLAY_VALUES.contains(display)) {
            return;
        }

        for (String style : MARGIN_STYLES) {
            if (styleMap.containsKey(style)) {
                styleMap.remove(style);
            }
        }
    }

    /**
     * 处理浮动元素对后续兄弟节点高度的影响 
     * @param node 浮动的DOM节点
     * @param styledNode 浮动的HTML节点
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private void removeHeightFromSiblings(Node node, StyledNode styledNode) throws CheckedLoggingException {
        // A null or non-positive computed height skips the loop below, so nothing is changed.
        Double height = HtmlStyles.getPxValue(styledNode.getComputedStyleMap(), "height");

        // Snapshot of every following sibling, taken before consumeSiblingHeight may remove some
        // of them from the DOM.
        ArrayList<Node> siblings = new ArrayList<>();        
        Node currentNode = node;
        Node sibling = null;
        while (null != (sibling = currentNode.getNextSibling())) {
            siblings.add(sibling);
            currentNode = sibling;
        }

        Node parent = node.getParentNode();
        // Each pass absorbs height from the current sibling list. Any remainder moves the search
        // up one level to the parent's following siblings, and the climb stops once the parent is
        // body.
        while (null != height && height > 0) {
            height = consumeSiblingHeight(siblings, height);
            if (height > 0) {
                if (parent.getNodeName().equalsIgnoreCase("body")) {
                    break;
                }
                Node grancdParent = parent.getParentNode();
                int parentIndex = HtmlStyles.indexOfChild(grancdParent, parent);
                NodeList newSiblings = grancdParent.getChildNodes();
                siblings.clear();
                for (int i = parentIndex + 1; i < newSiblings.getLength(); i++) {
                    siblings.add(newSiblings.item(i));
                }
                parent = grancdParent;
            }
        }

    }


    /**
     * Tolerance in px below which a height, a width difference or a margin is treated as zero.
     */
    private static final double EPSILON = 1e-4;

    /**
     * 处理兄弟节点的高度 
     * @param siblings 兄弟节点列表
     * @param height 待吸收的高度
     * @return 剩余高度
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private Double consumeSiblingHeight(ArrayList<Node> siblings, Double height) throws CheckedLoggingException {  
        // Stops as soon as the remaining height is EPSILON or less. A remainder above zero but
        // under EPSILON is returned unchanged, so the caller still climbs a level.
        for (int i = 0; i<siblings.size() && height>EPSILON; i++) { 
             Node sibling = siblings.get(i);
             StyledNode styledNode = new StyledNode(sibling);

            // Each empty-marked sibling is removed after HtmlStyles.insertAnchorMarkers runs on
            // it, and its specified px height, when present, is subtracted. The remainder may go
            // negative, which ends all climbing.
            if (HtmlStyles.isEmptyMarked(styledNode)) {
                Double siblingHeight = HtmlStyles.getPxValue(styledNode.getStyleMap(), "height");
                if (siblingHeight != null) { 
                    height -= siblingHeight;
                } 
                HtmlStyles.insertAnchorMarkers(sibling);
                sibling.getParentNode().removeChild(sibling); 
            } else if (sibling.hasChildNodes() && HtmlStyles.hasBlockChild(sibling)) {
                NodeList children = sibling.getChildNodes();
                ArrayList<Node> childArray = new ArrayList<>();
                for (int k = 0; k < children.getLength(); k++) {
                    childArray.add(children.item(k));
                }
                height = consumeSiblingHeight(childArray, height); 
            } else {  
                // Whitespace-only text neither consumes height nor stops the search.
                if (sibling.getNodeType() == Node.TEXT_NODE && sibling.getNodeValue().trim().isEmpty()) {
                    continue;
                }

                Double marginTop = HtmlStyles.getPxValue(styledNode.getComputedStyleMap(), "margin-top");
                Double totalHeight = 0.0;
                // The first content sibling with no top margin ends the search with nothing left.
                if (marginTop == null ||  Math.abs(marginTop) < EPSILON) {
                    height = 0.0;//无margin
                    break;
                }

                //margin-top按扣除剩余高度后的比例缩小
                Double scale = 0.0;
                // Example: a remaining height of 30px and a computed margin-top of 50px give scale
                // (50-30)/50 = 0.4, so a specified "2em" becomes "0.8em". A margin of 30px or less
                // gives scale 0, so "2em" becomes "0.0em".
                if (marginTop > height) {
                    scale = (marginTop - height) / marginTop;
                }

                // The whole remaining height counts as absorbed by this margin, whatever the
                // scale.
                height = 0.0;

                String oldMargin = styledNode.getStyleMap().get("margin-top");
                Pair v = HtmlStyleInfo.convertValue("margin-top", oldMargin);
                double n = 0.0;
                String unit = (String) v.getSecond();
                // With no specified margin-top, the computed px value is scaled instead and
                // written in px.
                if (StringUtils.isBlank(oldMargin)) {
                    n = marginTop;
                    unit = "px";
                }  else {
                    n = Double.parseDouble((String) v.getFirst());
                }
					
                n = n * scale;
                styledNode.getStyleMap().put("margin-top", String.valueOf(n) + unit);
                styledNode.applyToElement();
            }
        }
        return height;
    }

    /**
     * doMarginCollapse=false is written under the yjAdditionalDebugIno key, not with the
     * yjAdditionalStyles properties used elsewhere.
     */
    private void applyMarginCollapse(StyledNode styleNode) throws CheckedLoggingException {
        if (needsMarginCollapse(styleNode)) {
            StyleProperty marginCollapseStyleProperty = new StyleProperty("doMarginCollapse", "false", ValueType.VALUE_TYPE_BOOL);
            StylePropertyUtils.writeStyleProperties(
                    Arrays.asList(marginCollapseStyleProperty), styleNode.getNode(),
                    "yjAdditionalDebugIno");
        }
    }
    
    /**
     *  1. inline-block
     *  2. float
     *  3. inline-table
     * @param styledNode
     * @return true 需要写入关闭边距合并的标记
     *          false 不需要
     * @throws CheckedLoggingException
     */
    private boolean needsMarginCollapse(StyledNode styledNode) throws CheckedLoggingException {
        if (isInlineBlock(styledNode) || HtmlStyles.isFloated(styledNode) || HtmlStyles.isInlineTable(styledNode)) {
            return true;
        }
        return false;
    }
    
    /**
     * 处理元素的宽度匹配
     * @param styledNode 目标HTML节点
     * @return 是否需要继续处理
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private boolean handleWidthMismatch(StyledNode styledNode) throws CheckedLoggingException {
        // No such ancestor means there is no width to match against, so only table margins are
        // cleared and conversion goes on.
        Node parent = HtmlStyles.findNonInlineAncestor(styledNode.getNode()); 
        if (parent == null) {
            clearTableMargins(styledNode);
            return true;
        } 
        StyledNode pStyledNode = new StyledNode(parent);
        Map<String, String> styleMap = styledNode.getComputedStyleMap();
        Map<String, String> pStyleMap = pStyledNode.getComputedStyleMap();

        Double childWidth = HtmlStyles.getPxValue(styleMap, "width");
        Double parentWidth = HtmlStyles.getPxValue(pStyleMap, "width");

        if (childWidth == null || parentWidth == null) {
            return false;
        }
        // Margins are cleared only after both widths are known, so a node rejected above keeps
        // them.
        clearTableMargins(styledNode); 
        if (Math.abs(childWidth - parentWidth) < EPSILON) {
            return true;
        }
        // Table-like displays may be centred from auto margins; other candidates always take box
        // alignment from HtmlStyles.addBoxAlignProperty.
        if (isTableDisplay(styledNode)) {
            applyMarginAdjustment(styledNode, pStyledNode);
        } else {
            applyWidthAdjustment(styledNode, pStyledNode);
        }

        // Only nodes whose widths differ reach this point, so equal-width nodes are not marked as
        // containers.
        markAsContainer(styledNode);
        return true;
    }

    /**
     * 调整table元素的边距 
     * @param styledNode 目标HTML节点
     * @param pStyledNode 父HTML节点
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private void applyMarginAdjustment(StyledNode styledNode, StyledNode pStyledNode) throws CheckedLoggingException {
        ArrayList<StyleProperty> sps = new ArrayList<>();
        Map<String, String> styleMap = styledNode.getStyleMap();
        String marginLeft = styleMap.get("margin-left");
        String marginRight = styleMap.get("margin-right");
        // Centring applies only when both margin-left and margin-right are specified as auto,
        // compared case-insensitively; a single auto side falls through to the delegated
        // alignment.
        if (null != marginLeft && marginLeft.equalsIgnoreCase("auto") 
                && null != marginRight && marginRight.equalsIgnoreCase("auto")) {
            addBoxAlignCenter(sps);
        } else {
            HtmlStyles.addBoxAlignProperty(styledNode, pStyledNode, sps);
        }
        
        // Fit-width is added in both cases, and all properties are written under the
        // yjAdditionalStyles key.
        addFitWidth(sps);
        StylePropertyUtils.writeStyleProperties(sps, styledNode.getNode(), "yjAdditionalStyles");
    }

    /**
     * 包装float元素中的图片 
     * @param styledNode 目标HTML节点
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private void wrapImageInBlock(StyledNode styledNode) throws CheckedLoggingException { 
        Map<String, String> styleMap = styledNode.getStyleMap();
        Node node  = styledNode.getNode();
        // Only an img with no text-indent in its style map is wrapped, in a block div that sets
        // text-indent to 0.0em; a detached img is left where it is.
        if (node.getNodeName().equals("img") && styleMap.get("text-indent") == null) {
            Element newDiv = HtmlStyles.createStyledDiv(node.getOwnerDocument(),"display:block;text-indent:0.0em");
            Node parent = node.getParentNode();
            if (parent != null) {
                parent.insertBefore(newDiv, node);
                newDiv.appendChild(node);
            }
        }
        // Applied for every floated node, image or not.
        styledNode.applyToElement();
    }

    /**
     * 调整元素宽度
     * @param styledNode 目标HTML节点
     * @param pStyledNode 父HTML节点
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private void applyWidthAdjustment(StyledNode styledNode, StyledNode pStyledNode) throws CheckedLoggingException {
        ArrayList<StyleProperty> sps = new ArrayList<>();
        HtmlStyles.addBoxAlignProperty(styledNode, pStyledNode, sps); 
        addFitWidth(sps);
        StylePropertyUtils.writeStyleProperties(sps, styledNode.getNode(), "yjAdditionalStyles");
    }

    /**
     * 添加fit-width属性
     * @param sps 样式属性列表
     */
    private void addFitWidth(List<StyleProperty> sps) {
        StyleProperty sp = new StyleProperty(PropertyKey.FIT_WIDTH.getName(), "true", ValueType.VALUE_TYPE_BOOL);
        sps.add(sp);
    }

    /**
     * 添加居中对齐属性
     * @param sps 样式属性列表
     */
    private void addBoxAlignCenter(List<StyleProperty> sps) {
        StyleProperty centerProperty = new StyleProperty(PropertyKey.BOX_ALIGN.getName(), "center", ValueType.VALUE_TYPE_STRING);
        sps.add(centerProperty);
    }

    /**
     * 标记为容器 
     * @param styledNode 目标HTML节点
     */
    private void markAsContainer(StyledNode styledNode) { 
        styledNode.getAttributes().put("amzn-container-type", "container");
    }

    /**
     * 检查是否为表格候选元素 
     * @param styledNode 目标HTML节点
     * @return 是否为表格候选元素
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private boolean isTableCandidate(StyledNode styledNode) throws CheckedLoggingException {
        // Inline-block is read from the raw display value here, while float detection is delegated
        // to HtmlStyles.
        if (isInlineBlock(styledNode) || HtmlStyles.isFloated(styledNode)) { 
            return true;    
        } else if (isTableDisplay(styledNode)) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否为行内块元素
     * @param styledNode 目标HTML节点
     * @return 是否为行内块元素
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private boolean isInlineBlock(StyledNode styledNode) throws CheckedLoggingException { 
        String display = styledNode.getStyleMap().get("display");
        if ("inline-block".equals(display)) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否为表格相关显示样式
     * @param styledNode 目标HTML节点
     * @return 是否为表格相关显示样式
     * @throws CheckedLoggingException 处理异常时抛出
     */
    private boolean isTableDisplay(StyledNode styledNode) throws CheckedLoggingException {
        String display = styledNode.getStyleMap().get("display");
        // Covers table and inline-table plus all four row and group values listed in
        // TABLE_DISPLAY_VALUES.
        if ("inline-table".equals(display) || "table".equals(display) ||
                "table-row".equals(display) || "table-row-group".equals(display) ||
                "table-header-group".equals(display) || "table-footer-group".equals(display)) {
            return true;
        }
        return false;
    }
    
    @Override
    public void finish() throws CheckedLoggingException {
    }


    /**
     * Supplies the unmarked-node check, the BlockSimplifier and the adapter settings that receive
     * the metric.
     */
    private final RenderContext context;
}

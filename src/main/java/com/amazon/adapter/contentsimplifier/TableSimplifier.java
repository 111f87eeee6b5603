/*
 * Rewrites a block whose content is arranged side by side into a one-row HTML table, as a
 * PostProcessor that the render context calls back. transform runs first: it records the block and
 * its nearest non-inline ancestor, picks the size axis from the writing mode, registers itself
 * with the context and marks column ids taken from the layout config. finish then splits the
 * ancestor at those column ids and picks one content node per group. It builds a table, tbody and
 * tr, moves each enabled group into a td with computed width, vertical alignment and spacing, and
 * lifts the cells' outer margins onto the table. The instance fields set in transform (wrapper,
 * rootWrapper, writingMode and both dimension names) are read by finish and by every helper it
 * calls, so transform must run first.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.StyleProperty;
import com.amazon.adapter.render.StylePropertyUtils;
import com.amazon.adapter.render.contentsimplifier.split.ContentSplitter;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.PropertyFactoryImpl;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.style.ValueConverter;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableSimplifier implements PostProcessor
{
    /**
     * Multiplier that turns a font size into a line height when none is computed; 16px text gives
     * 19.2px.
     */
    private static final double LINE_HEIGHT_FACTOR     = 1.2;
    /**
     * Scale applied to the gap between line height and font size when padding superscript text.
     */
    private static final double PADDING_FACTOR         = 1.8;
    /**
     * Tolerance for treating a pixel size as zero or as positive.
     */
    private static final double EPSILON                = 0.00001;
    /**
     * Indent in em added for each character of the space text that sits before the first cell.
     */
    private static final double CHARACTER_INDENT_WIDTH = 0.25;

    /**
     * The node passed to transform; finish reads its id and its previous siblings.
     */
    private StyledNode wrapper;
    /**
     * Nearest non-inline ancestor of the transformed node; its children are replaced by the table,
     * and its size, font and alignment drive the table's styles.
     */
    private StyledNode rootWrapper;
    /**
     * Border properties moved from a borderless anchor onto its cell by copyBorderStyles, in this
     * order.
     */
    private final String[] borderProperties = new String[]{"border-bottom-style", "border-left-style",
        "border-right-style", "border-top-style", "border-left-width", "border-bottom-width", "border-right-width",
        "border-top-width", "border-width", "border"};
    protected final RenderContext context;
    /**
     * Set in transform from the ancestor; horizontal-tb sizes along width and vertical-rl along
     * height.
     */
    private WritingMode writingMode;
    /**
     * Style key tested on the first content node for an explicit size; it names the same axis as
     * mutableDimension in both supported modes.
     */
    private String dimension;
    private String mutableDimension;
    private final LayoutAttributes config;
    /**
     * Maps the codes used in the table_content_placements config to vertical-align values; its
     * values are also the only vertical-align values copied from a source node unchanged.
     */
    private final Map<String, String> CONTENT_PLACEMENT = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("0", "top");
        put("1", "bottom");
        put("2", "middle");
    }});

    public TableSimplifier(LayoutAttributes config, RenderContext context)
    {
        this.context = context;
        this.wrapper = null;
        this.rootWrapper = null;
        this.config = config;
    }

    @Override
    public void transform(final Node node) throws CheckedLoggingException
    {
        // The wrapper is kept in a field because finish runs later and reads its node again.
        wrapper = new StyledNode(node);
        Node root = HtmlStyles.findNonInlineAncestor(node);
        String id = ((Element)node).getAttribute("amzn-node-id");

        // Without a non-inline ancestor there is nothing to rebuild, so the handler is never
        // registered and finish is not queued by this call.
        if (root == null) return;
        this.rootWrapper = new StyledNode(root);
        writingMode = HtmlStyles.getWritingMode(this.rootWrapper);
        // Any writing mode other than these two is only logged, and the dimension fields keep
        // whatever value they had before.
        if (writingMode.equals(WritingMode.HORIZONTAL_TB)) {
            dimension = "width";
            mutableDimension = "width";
        }
        else if (writingMode.equals(WritingMode.VERTICAL_RL)) {
            dimension = "height";
            mutableDimension = "height";
        }
        else {
            LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE,
                new String[]{writingMode.getWritingModeString()});
        }
        // Registering the handler is what queues finish; the flag and override for this node start
        // cleared.
        context.addHandler(this);
        context.setFeatureFlag(id, false);
        context.setFeatureOverride(id, false);
        // In list layout, a node directly inside an li is shown inline instead, and the override
        // set here makes finish return at once.
        if (config.getLayout().equals(RenderLayout.LIST) && "li".equalsIgnoreCase(node.getParentNode().getNodeName())) {
            context.setFeatureOverride(id, true);
            wrapper.getStyleMap().put("display", "inline");
            wrapper.applyToElement();
        }
        List<String> columns = getColumnPositions();
        // Only the interior positions are flagged; the first and last entries are skipped. With
        // columns "4","9","15" only "9" is marked.
        for(int i=1; i < (columns.size() -1); i++) {
            context.setFeatureFlag(columns.get(i), true);
        }
    }

    /**
     * Returns the whitespace text just before the node, but only when the node is inline-block,
     * comments between them are skipped, the text is non-breaking space, and the node before that
     * text carries the first cell's amzn-node-id. Any other shape gives null, so finish then
     * removes nothing and applyIndent adds no per-character indent.
     */
    private StyledNode findPreviousSibling(StyledNode node, String firstCellIndex) throws CheckedLoggingException
    {
        if (node == null || !HtmlStyles.isInlineBlock(node)) {
            return null;
        }
        Node textNode = node.getNode().getPreviousSibling();
        while (textNode != null && textNode.getNodeType() == Node.COMMENT_NODE) {
            textNode = textNode.getPreviousSibling();
        }
        boolean isBlankSpaceText = HtmlStyles.isNbspText(textNode, true);
        if (!isBlankSpaceText)  return null;
        Node spanNode = textNode.getPreviousSibling();
        if (spanNode != null &&
            spanNode.getAttributes() != null && spanNode.getAttributes().getNamedItem("amzn-node-id") !=null &&
            firstCellIndex.equals(spanNode.getAttributes().getNamedItem("amzn-node-id").getNodeValue()))
        {
            return new StyledNode(textNode);
        }
        return null;
    }

    @Override
    public void finish() throws CheckedLoggingException
    {
        // The same id that transform used for the flags; an override set there marks the list
        // case, and finish leaves the document untouched.
        String id = ((Element)wrapper.getNode()).getAttribute("amzn-node-id");

        if (context.isFeatureOverrideSet(id)) return;
        List<String> columns = getColumnPositions();
        // An empty or unparsable table_col_positions attribute leaves the document unchanged.
        if (columns.size() == 0) {
            return;
        }
        String startIndex = columns.get(0);
        String endIndex = columns.get(columns.size() - 1);

        // The leading space is detached before the split so it does not end up inside a cell; the
        // returned wrapper is still passed on so applyIndent can count its characters.
        StyledNode startSpaceNode = findPreviousSibling(wrapper, startIndex);
        if (null != startSpaceNode) {
            StyledNode startSpaceNodeParentElement = startSpaceNode.parent();
            if (null != startSpaceNodeParentElement) {
                startSpaceNodeParentElement.getNode().removeChild(startSpaceNode.getNode());
            }
        }
        Element rootElement = (Element) rootWrapper.getNode();
        // Each ElementState holds one column group cut out of the ancestor; all later lists
        // (content nodes, cell styles, row cells) are indexed by group position.
        List<ElementState> cellGroups = new ContentSplitter(rootElement).split(columns);
        Document document = wrapper.getNode().getOwnerDocument();
        List<String> inlineDisplays = new ArrayList<>();
        inlineDisplays.add("inline-block");
        inlineDisplays.add("inline-table");
        // Two candidate lists are built: inline-block or inline-table content, and table-cell
        // content.
        List<StyledNode> inlineCells = findCellElements(cellGroups, inlineDisplays, startIndex, endIndex);
        List<StyledNode> cells = findCellElements(cellGroups, new ArrayList<>(Arrays.asList("table-cell")), startIndex, endIndex);
        boolean isLayoutTable = false;
        List<StyledNode> rootChildren;
        // Table-cell content wins if any group has it; otherwise the inline content is used and
        // the table is marked as a layout table.
        if (countNonNull(cells) > 0) {
            rootChildren = cells;
        }
        else {
            rootChildren = inlineCells;
            isLayoutTable = true;
        }

        StyledNode tableWrapper = createTableWrapper(document, cellGroups, rootChildren, startSpaceNode, isLayoutTable);
        Element table = (Element)tableWrapper.getNode();

        // The tbody and tr get explicit display styles, as the table does in createTableWrapper,
        // so every level carries its table role in its style.
        Element tbody = document.createElement("tbody");
        StyledNode tbodyWrapper = new StyledNode(tbody);
        tbodyWrapper.parseStyle("display:table-row-group");
        tbodyWrapper.applyToElement();
        table.appendChild(tbody);

        Element row = document.createElement("tr");
        StyledNode trWrapper = new StyledNode(row);
        trWrapper.parseStyle("display:table-row");
        trWrapper.applyToElement();
        tbody.appendChild(row);

        // The child count is read once, and the first child is removed that many times, which
        // empties the ancestor before the table and loose groups are put back.
        int numberOfNodesToBeRemoved = rootElement.getChildNodes().getLength();
        for(int index = 0; index < numberOfNodesToBeRemoved; index ++){
            rootElement.removeChild(rootElement.getFirstChild());
        }

        List<Map<String, String>> cellStyles = null;
        // Styles come from the cells' own vertical-align when table-cell content exists; otherwise
        // they are computed, which also adds top padding for a single image.
        if (countNonNull(cells) > 0) {
            cellStyles = createCellStyles(cellGroups, rootChildren);
        }
        else {
            cellStyles = computeCellStyles(cellGroups, rootChildren, rootElement);
        }
        boolean tableAttached = false;
        for(int i = 0; i < cellGroups.size(); i++) {
            ElementState tempCellGroup = cellGroups.get(i);
            // A disabled group is not turned into a cell: its children go back into the ancestor
            // directly, keeping their place in document order relative to the table.
            if (!tempCellGroup.isEnabled()) {
                moveChildren(tempCellGroup.getElement(), rootElement);
                continue;
            }
            // The table is appended when the first enabled group is reached, so disabled groups
            // before it stay ahead of the table and later ones follow it.
            if (!tableAttached) {
                rootElement.appendChild(table);
                tableAttached = true;
            }
            // A group gets a td only when both a content entry and a style map exist at its index;
            // a null content entry still produces a cell.
            if (rootChildren.size() > i && cellStyles.size() > i) {
                row.appendChild(createCell(tempCellGroup, rootChildren.get(i), cellStyles.get(i)));
            }
        }

        // Row margins run after all cells exist because they read each td's vertical-align and
        // size.
        applyRowMargins(row, rootChildren, tableWrapper);
        // Each chosen content node becomes a plain block without float inside its cell, and its id
        // is overridden.
        for (final StyledNode child: rootChildren) {
            if (child == null) continue;
            String childId = ((Element)child.getNode()).getAttribute("amzn-node-id");

            context.setFeatureOverride(childId, true);
            child.getStyleMap().put("display", "block");
            child.getStyleMap().remove("float");
            child.applyToElement();
        }
        // Applied last because applyRowMargins and applyIndent wrote margins and sizes into the
        // table's style map after it was created.
        tableWrapper.applyToElement();
        reportSimplified();
    }

    /**
     * Builds one empty style map per group, fills vertical-align, and, when the first content node
     * holds exactly one image and nothing else, adds top padding to the first cell from the
     * ancestor's fonts. With 16px text and no line height, the line height becomes 19.2px and the
     * padding (19.2 - 16) * 1.67, about 5.34px.
     */
    private List<Map<String, String>> computeCellStyles(List<ElementState> cellGroups, List<StyledNode> rootChildren,
        Element rootElement) throws CheckedLoggingException
    {
        List<Map<String, String>> cellStyles = new ArrayList<>(cellGroups.size());
        for(int i = 0; i < cellGroups.size(); i++) {
            cellStyles.add(new HashMap<String, String>());
        }
        applyVerticalAlign(cellGroups, rootChildren, cellStyles);
        StyledNode firstChild = rootChildren.get(0);
        // A null first entry or a missing font size stops here with only vertical-align set.
        if (firstChild == null) return cellStyles;
        long numberOfImages = countImages(firstChild.getNode());
        if (numberOfImages != 1) return cellStyles;
        StyledNode rootElementStyledNode = new StyledNode(rootElement);
        Double lineHeight = HtmlStyles.getPxValue(rootElementStyledNode.getComputedStyleMap(), "line-height");
        Double fontSize = HtmlStyles.getPxValue(rootElementStyledNode.getComputedStyleMap(), "font-size");
        if (fontSize == null) return cellStyles;
        if (lineHeight == null) {
            lineHeight = fontSize * LINE_HEIGHT_FACTOR;
        }
        Double tableTopPadding = (lineHeight - fontSize) * 1.67;

        Map<String, String> styles = cellStyles.get(0);
        String topPadding = styles.get("padding-top");
        // An existing padding-top from the alignment step is kept as it is.
        if (topPadding != null) return cellStyles;

        cellStyles.get(0).put("padding-top", tableTopPadding + "px");
        return cellStyles;
    }

    /**
     * Returns 1 when the subtree holds exactly one img and no visible text, 0 when it holds no img
     * and only blank text, and -1 as soon as non-blank text or a second img is found.
     */
    private long countImages(Node node)
    {
        if (node.getNodeType() == Node.TEXT_NODE) {
            if (StringUtils.isBlank(node.getNodeValue())) {
                return 0;
            }
            // Any non-blank text makes the whole subtree count as not image-only.
            return -1;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return 0;
        }
        if ("img".equalsIgnoreCase(node.getNodeName())) {
            return 1;
        }
        NodeList children = node.getChildNodes();
        long numberOfImages = 0;
        for(int i=0; i < children.getLength(); i++) {
            long tempNumberOfImages = countImages(children.item(i));
            if (tempNumberOfImages < 0) {
                return -1;
            }
            numberOfImages += tempNumberOfImages;
            // The walk stops on the second image; two imgs in separate children give 1, then 2,
            // and -1 is returned.
            if (numberOfImages > 1) {
                return -1;
            }
        }
        return numberOfImages;
    }

    /**
     * Same walk as countImages, but an element that HtmlStyles treats as an anchor counts as the
     * block and is not searched further. createCell copies borders only when the result is exactly
     * 1.
     */
    private long countImageBlocks(Node node) throws CheckedLoggingException
    {
        if (node.getNodeType() == Node.TEXT_NODE) {
            if (StringUtils.isBlank(node.getNodeValue())) {
                return 0;
            }
            return -1;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return 0;
        }
        if (HtmlStyles.isAnchor(new StyledNode(node))) {
            return 1;
        }
        NodeList children = node.getChildNodes();
        long numberOfImages = 0;
        for(int i=0; i < children.getLength(); i++) {
            long tempNumberOfImages = countImageBlocks(children.item(i));
            if (tempNumberOfImages < 0) {
                return -1;
            }
            numberOfImages += tempNumberOfImages;
            if (numberOfImages > 1) {
                return -1;
            }
        }
        return numberOfImages;
    }

    /**
     * Used when table-cell content exists: each cell keeps its source node's vertical-align when
     * it is one of the known placements, and top is used otherwise.
     */
    private List<Map<String, String>> createCellStyles(List<ElementState> cellGroups, List<StyledNode> rootChildren) throws CheckedLoggingException
    {
        List<Map<String, String>> cellStyles = new ArrayList<Map<String, String>>(cellGroups.size());
        for(int i = 0; i < cellGroups.size(); i++) {
            cellStyles.add(new HashMap<String, String>());
        }
        applyVerticalAlignFromStyle(rootChildren, cellStyles);
        return cellStyles;
    }

    /**
     * Returns the largest margin of the given type among the nodes, in px, and zeroes that margin
     * on each node that had a value, in both maps, so it can move to the table. Margins of 4px and
     * 10px give 10 and both become 0. A null or empty list gives 0.
     */
    private double takeMaxMargin(List<StyledNode> nodes, String type) throws CheckedLoggingException
    {
        double maxMargin = 0;
        if (nodes == null || nodes.size() == 0) {
            return maxMargin;
        }
        for(int i = 0; i < nodes.size(); i++) {
            StyledNode temp = nodes.get(i);
            if (temp == null) continue;
            Double margin = HtmlStyles.getPxValue(temp.getComputedStyleMap(), type);
            if (margin == null) continue;
            // Negative margins are zeroed as well but never beat the starting value of 0.
            if (margin > maxMargin) {
                maxMargin = margin;
            }
            temp.getStyleMap().put(type, "0em");
            temp.getComputedStyleMap().put(type, "0px");
        }
        return maxMargin;
    }

    /**
     * If any group lacks a content node, per-cell styles are not read and the config placements
     * are used instead; applyVerticalAlignByCell therefore only sees lists with no null entry.
     */
    private void applyVerticalAlign(List<ElementState> cellGroups, List<StyledNode> rootChildren,
        List<Map<String, String>> cellStyles) throws CheckedLoggingException
    {
        if (rootChildren.contains(null)) {
            applyVerticalAlignDefaults(cellStyles);
        }
        else {
            applyVerticalAlignByCell(cellGroups, rootChildren, cellStyles);
        }
    }

    private void applyVerticalAlignFromStyle(List<StyledNode> rootChildren, List<Map<String, String>> cellStyles) throws CheckedLoggingException
    {
        for(int i=0; i < rootChildren.size(); i++) {
            StyledNode rootChild = rootChildren.get(i);
            // The first null entry ends the loop, so later cells get no vertical-align.
            if (rootChild == null) return;
            String valignValue = rootChild.getComputedStyleMap().get("vertical-align");

            // A blank or unknown value, such as baseline, becomes top.
            if (StringUtils.isBlank(valignValue)) {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get("0"));
            }
            else if (CONTENT_PLACEMENT.values().contains(valignValue)) {
                cellStyles.get(i).put("vertical-align", valignValue);
            }
            else {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get("0"));
            }
        }
    }

    /**
     * Per content node: floated nodes align to the top, a known placement is copied, and a blank
     * or unknown value becomes bottom.
     */
    private void applyVerticalAlignByCell(List<ElementState> cellGroups, List<StyledNode> rootChildren, List<Map<String, String>> cellStyles) throws CheckedLoggingException
    {
        for(int i=0; i < rootChildren.size(); i++) {
            StyledNode rootChild = rootChildren.get(i);
            String valignValue = rootChild.getComputedStyleMap().get("vertical-align");

            if (HtmlStyles.isFloated(rootChild)) {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get("0"));
            }
            else if (StringUtils.isBlank(valignValue)) {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get("1"));
            }
            else if (CONTENT_PLACEMENT.values().contains(valignValue)) {
                cellStyles.get(i).put("vertical-align", valignValue);
            }
            else {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get("1"));
            }
        }
    }

    /**
     * Reads placement codes from the table_content_placements config and applies them by position;
     * unknown codes and codes beyond the number of cells are skipped, and an empty or missing list
     * leaves the cells unaligned.
     */
    private void applyVerticalAlignDefaults(List<Map<String, String>> cellStyles) throws CheckedLoggingException
    {
        List<String> tableContentPlacements = parseJsonArray(config.getAttribute("table_content_placements"));
        if (tableContentPlacements.isEmpty()) return;
        for (int i = 0; i < tableContentPlacements.size(); i++) {
            if (cellStyles.size() > i && CONTENT_PLACEMENT.containsKey(tableContentPlacements.get(i))) {
                cellStyles.get(i).put("vertical-align", CONTENT_PLACEMENT.get(tableContentPlacements.get(i)));
            }
        }
    }

    /**
     * Creates the table element with zero cell padding and spacing, the ancestor's text alignment
     * as align, and the ancestor's computed width or height recorded only in the computed style.
     * Table metadata is written as style properties: it always marks the node as a table and turns
     * stacking off, and adds the layout-table kind when the content came from inline blocks.
     */
    protected StyledNode createTableWrapper(Document document, List<ElementState> cellGroups, List<StyledNode> rootChildren,
        StyledNode startSpaceNode, boolean isLayoutTable)
        throws CheckedLoggingException
    {
        String style = writingMode.equals(WritingMode.HORIZONTAL_TB) ?
            "width:" + rootWrapper.getComputedStyleMap().get("width"):
            "height:" + rootWrapper.getComputedStyleMap().get("height");

        Element table = document.createElement("table");
        table.setAttribute("cellpadding", "0");
        table.setAttribute("cellspacing", "0");
        String textAlignValue = HtmlStyles.getTextAlignValue(rootWrapper);
        // A missing text alignment is an empty string, in which case no align attribute is set.
        if (!textAlignValue.isEmpty()) {
            table.setAttribute("align", textAlignValue);
        }
        StyledNode tableWrapper = new StyledNode(table);
        tableWrapper.parseStyle("display:table;border-collapse:separate;");
        tableWrapper.parseComputedStyle(style);
        // The indent is taken from the first content node only when the first group will become a
        // cell.
        if (cellGroups.get(0).isEnabled() && rootChildren.get(0) != null) {
            applyIndent(rootChildren.get(0), tableWrapper, rootWrapper, startSpaceNode);
        }
        List<StyleProperty> tableWrapperProperties = new ArrayList<>();
        tableWrapperProperties.add(new StyleProperty("isAmznTableNode", "true", ValueType.VALUE_TYPE_BOOL));
        if (isLayoutTable) {
            tableWrapperProperties.add(
                new StyleProperty(
                    "table_type",
                    TableKind.LAYOUT_TABLE.getValue(),
                    ValueType.VALUE_TYPE_STRING
                ));
        }
        tableWrapperProperties.add(new StyleProperty("doTableStacking", "false", ValueType.VALUE_TYPE_BOOL));
        StylePropertyUtils.writeStyleProperties(tableWrapperProperties, table, "yjAdditionalDebugIno");

        return tableWrapper;
    }


    /**
     * Returns one entry per group: the first matching content node found by findContentCell, or
     * null. A candidate's numeric id is kept when it is at most endIndex, or when it is larger but
     * startIndex itself exceeds endIndex. With start 3, end 7 and id 5 it is kept; with start 9,
     * end 2 and id 10 it is kept too.
     */
    private List<StyledNode> findCellElements(
        List<ElementState> cellGroups,
        List<String> inlineDisplays,
        String startIndex,
        String endIndex)
        throws CheckedLoggingException
    {
        List<StyledNode> cells = new ArrayList<StyledNode>();
        for (ElementState group: cellGroups) {
            Element candidate = findContentCell(group.getElement(), inlineDisplays);
            if (candidate == null) {
                cells.add(null);
                continue;
            }
            String id = candidate.getAttribute("amzn-node-id");

            try {
                if (Integer.parseInt(id) > Integer.parseInt(endIndex) &&
                    Integer.parseInt(startIndex) > Integer.parseInt(endIndex))
                {
                    cells.add(new StyledNode(candidate));
                }
                else if (Integer.parseInt(id) <= Integer.parseInt(endIndex)) {
                    cells.add(new StyledNode(candidate));
                }
            } catch (NumberFormatException e) {
                cells.add(null);
            }
        }
        return cells;
    }


    private int countNonNull(List<StyledNode> cells)
    {
        int count = 0;
        for(StyledNode cell: cells) {
            if(cell != null) {
                count++;
            }
        }
        return count;
    }
    /**
     * Walks the row's td elements to sum the known sizes and to group the source content nodes by
     * the td's vertical-align. The largest top margin among top-aligned cells and the largest
     * bottom margin among bottom-aligned cells move to the table in em; middle-aligned cells keep
     * theirs.
     */
    private void applyRowMargins(Element row, List<StyledNode> cells, StyledNode tableWrapper) throws CheckedLoggingException
    {
        List<StyledNode> cellsWithUnknownSize = new ArrayList<StyledNode>();
        double displayedWidth = 0;
        Map<String, List<StyledNode>> cellsByAlign = new HashMap<String, List<StyledNode>>();
        NodeList children = row.getChildNodes();
        Double availableDimension = HtmlStyles.getBlockExtent(rootWrapper);
        double parentDimensionSize = availableDimension == null ? 0 : availableDimension;
        for(int i = 0; i < children.getLength(); i++) {
            Node currentNode = children.item(i);
            StyledNode currentWrapper = new StyledNode(currentNode);

            // A td whose block extent cannot be resolved is kept to share the space left over.
            if (HtmlStyles.getBlockExtent(currentWrapper) == null) {
                cellsWithUnknownSize.add(currentWrapper);
            }
            else {
                displayedWidth += HtmlStyles.getBlockExtent(currentWrapper);
            }
            String vaValue = currentWrapper.getStyleMap().get("vertical-align");
            List<StyledNode> alignNodes = cellsByAlign.get(vaValue);
            if (alignNodes == null) {
                alignNodes = new ArrayList<StyledNode>();
            }
            // The content node at the same index is grouped, not the td, since takeMaxMargin must
            // zero the margin on the source node.
            alignNodes.add(cells.get(i));
            cellsByAlign.put(vaValue, alignNodes);
        }
        tableWrapper.getStyleMap().put(
            "margin-top",
            HtmlStyles.computeEmRatio(
                rootWrapper.getComputedStyleMap(),
                takeMaxMargin(cellsByAlign.get(CONTENT_PLACEMENT.get("0")), "margin-top")
            ) + "em"
        );

        tableWrapper.getStyleMap().put(
            "margin-bottom",
            HtmlStyles.computeEmRatio(
                rootWrapper.getComputedStyleMap(),
                takeMaxMargin(cellsByAlign.get(CONTENT_PLACEMENT.get("1")), "margin-bottom")
            ) + "em"
        );

        // Once some cell has an unknown size the table spans the full axis; the leftover is split
        // only when the ancestor's size is positive. With 600px available, 200px already used and
        // two unknown cells, each gets 200px.
        if (cellsWithUnknownSize.size() == 0) return;
        tableWrapper.getStyleMap().put(mutableDimension, "100%");
        if (parentDimensionSize <= EPSILON) return;

        tableWrapper.getComputedStyleMap().put(mutableDimension, parentDimensionSize + "px");

        double defaultDimension = (parentDimensionSize - displayedWidth) / (cellsWithUnknownSize.size());
        for(StyledNode wrapper : cellsWithUnknownSize) {
            wrapper.getComputedStyleMap().put(mutableDimension, defaultDimension + "px");
            wrapper.applyToElement();
        }
    }

    /**
     * Creates a td cell element by unwrapping the input node list that represents
     * cell children.
     *
     * @param cellGroup Group whose children become the content of the cell
     * @param first Wrapped node for the match first child node against a known display style.
     * @param cellStyles Additional styles applicable to the table such as vertical-align
     *
     * @return the created td element
     */
    private Element createCell(ElementState cellGroup, StyledNode first, Map<String, String> cellStyles) throws CheckedLoggingException
    {

        // Builds the td in a fixed order: copy the given styles, size it, move anchor borders, pin
        // image sizes in em, pad superscripts, and only then move the group's children into the
        // cell, since the earlier steps search the group element.
        Element originalDiv = cellGroup.getElement();
        Element cell = originalDiv.getOwnerDocument().createElement("td");
        StyledNode wrapper = new StyledNode(cell);
        wrapper.parseStyle("display:table-cell");
        Map<String, String> styles = wrapper.getStyleMap();
        for(Map.Entry<String, String> style: cellStyles.entrySet()) {
            styles.put(style.getKey(), style.getValue());
        }
        applyCellWidth(cellGroup, first, wrapper);
        // Borders are copied only when the group holds exactly one anchor block and no visible
        // text.
        long imageBlockCheckExists = countImageBlocks(cellGroup.getElement());
        if(imageBlockCheckExists == 1){
            copyBorderStyles(cellGroup, wrapper);
        }
        convertSizesToEm(cellGroup);

        long superscriptScore = HtmlStyles.getSuperscriptScore(cellGroup.getElement());
        // Superscript padding is added only when the score is exactly 1.
        if (superscriptScore == 1) {
            applySuperscriptPadding(cellGroup);
        }
        moveChildren(cellGroup.getElement(), cell);
        // For a floated first node, any top padding moves from the cell onto the node itself.
        if (first != null && HtmlStyles.isFloated(first)) {
            String paddingTop = styles.get("padding-top");
            styles.remove("padding-top");
            if (!StringUtils.isBlank(paddingTop)) {
                first.getStyleMap().put("padding-top", paddingTop);
                first.applyToElement();
            }
        }

        List<StyleProperty> styleProperties = Arrays.asList(new StyleProperty("isAmznTableCellNode", "true", ValueType.VALUE_TYPE_BOOL));
        StylePropertyUtils.writeStyleProperties(styleProperties, cell, "yjAdditionalDebugIno");

        wrapper.applyToElement();
        return cell;
    }

    /**
     * Sets the cell size to the first node's block extent plus its margins and padding on that
     * axis, in px, and as a percentage of the ancestor when that size is positive. A 100px node
     * with 10px margins and 5px paddings on each side needs 130px; in a 520px ancestor that is
     * 25%. A null first node leaves the cell unsized.
     */
    private void applyCellWidth(ElementState cellGroup, StyledNode first, StyledNode wrapper) throws CheckedLoggingException
    {
        if (first == null) return;
        Map<String, String> firstStyles = first.getComputedStyleMap();
        Double nodeDimensions = HtmlStyles.getBlockExtent(first);

        // A floated node without an explicit size whose extent is zero is measured from its
        // content edges instead, and that size is written onto it in px.
        if (HtmlStyles.isFloated(first) &&
            !(first.getStyleMap().containsKey(dimension)) &&
            (null != nodeDimensions) &&
            nodeDimensions < EPSILON &&
            nodeDimensions > -EPSILON
            )
        {
            Double extentStart;
            Double extentEnd;
            if (writingMode.equals(WritingMode.HORIZONTAL_TB)) {
                extentStart = HtmlStyles.getPxValue(firstStyles, "contentLeft");
                extentEnd = HtmlStyles.getPxValue(firstStyles, "contentRight");
            }
            else {
                extentStart = HtmlStyles.getPxValue(firstStyles, "contentTop");
                extentEnd = HtmlStyles.getPxValue(firstStyles, "contentBottom");
            }
            double firstDimensions = (null == extentStart || null == extentEnd) ? 0 : extentEnd - extentStart;
            if (firstDimensions > EPSILON) {
                nodeDimensions = firstDimensions;
                first.getStyleMap().put(dimension, firstDimensions + "px");
                first.applyToElement();
            }
        }
        double spacingSize = computeSpacing(first);
        double dimensionsRequiredForThisSpan = 0;
        // If the extent is unknown the cell is recorded as 0px wide, or 0% of the ancestor.
        if (null != nodeDimensions) {
            dimensionsRequiredForThisSpan = nodeDimensions + spacingSize;
        }
        wrapper.getComputedStyleMap().put(mutableDimension, dimensionsRequiredForThisSpan + "px");

        Double totalDisplaySize = HtmlStyles.getBlockExtent(rootWrapper);
        if (totalDisplaySize != null && totalDisplaySize > EPSILON) {
            double totalSize = totalDisplaySize;
            wrapper.getStyleMap().put(mutableDimension, (dimensionsRequiredForThisSpan / totalSize * 100) + "%");
        }

        Pair<Double, String> dimensionValuePair = HtmlStyles.parseNumericWithUnit(first.getStyleMap(), mutableDimension);
        if (dimensionValuePair == null) {
            return;
        }
        // A percent or em size on the node is dropped, since the cell now carries the size; px
        // sizes stay.
        if (StyleConstants.LengthUnit.getUnit(dimensionValuePair.getSecond()) == StyleConstants.LengthUnit.percent
            || StyleConstants.LengthUnit.getUnit(dimensionValuePair.getSecond()) == StyleConstants.LengthUnit.em) {
            first.getStyleMap().remove(mutableDimension);
        }
        first.applyToElement();
    }

    /**
     * For each image in the group with no width or height in its style or attributes, writes its
     * computed px sizes into its style as em via computeEmRatio; an axis with no computed value,
     * or no em result, is left out.
     */
    private void convertSizesToEm(ElementState cellGroup) throws CheckedLoggingException
    {
        Element groupElement = cellGroup.getElement();
        List<Node> imageNodes = new ArrayList<Node>();
        HtmlStyles.collectNodesOfType(groupElement, Node.ELEMENT_NODE, imageNodes);
        for(Node image: imageNodes) {
            StyledNode imageWrapper = new StyledNode(image);
            if (!HtmlStyles.isImage(imageWrapper)) continue;
            Map<String, String> imageStyles = imageWrapper.getStyleMap();
            Map<String, String> imageAttrs = imageWrapper.getAttributes();
            Map<String, String> imageComputedStyles = imageWrapper.getComputedStyleMap();

            if (imageStyles.containsKey("width") || imageStyles.containsKey("height") ||
                imageAttrs.containsKey("width")  || imageAttrs.containsKey("height")) continue;

            Double imageWidth = HtmlStyles.getPxValue(imageComputedStyles, "width");
            Double imageHeight = HtmlStyles.getPxValue(imageComputedStyles, "height");
            if (null != imageWidth) {
                Double widthInEm = HtmlStyles.computeEmRatio(imageComputedStyles, imageWidth);
                if (widthInEm != null) {
                    imageStyles.put("width", widthInEm + "em");
                }
            }
            if (null != imageHeight) {
                Double heightInEm = HtmlStyles.computeEmRatio(imageComputedStyles, imageHeight);
                if (heightInEm != null){
                    imageStyles.put("height", heightInEm + "em");
                }
            }
            imageWrapper.applyToElement();
        }
    }

    /**
     * For each anchor in the group that hasBorderWidthOrStyle does not report as bordered, moves
     * each listed border property that its style sets onto the cell and removes it from the
     * anchor. A value with a unit is written back as number plus unit; a value without one is
     * copied as its number part.
     */
    private void copyBorderStyles(ElementState cellGroup, StyledNode wrapper)  throws CheckedLoggingException
    {
        Element groupElement = cellGroup.getElement();
        List<Node> imageNodes= new ArrayList<Node>();
        HtmlStyles.collectNodesOfType(groupElement, Node.ELEMENT_NODE, imageNodes);
        for(Node image: imageNodes) {
            StyledNode imageWrapper = new StyledNode(image);
            Map<String, String> imageStyles = imageWrapper.getStyleMap();
            boolean hasBorder = HtmlStyles.hasBorderWidthOrStyle(imageWrapper,false);
            if("a".equalsIgnoreCase(image.getNodeName()) && !hasBorder){
                for(String property : borderProperties) {
                    if (imageStyles.get(property) != null) {
                        Pair<String, String> imageNumberAndUnit = CssValues.splitNumberAndUnit((imageStyles.get(property)));
                        if(imageNumberAndUnit.getSecond() != null) {
                            wrapper.getStyleMap().put(property, imageNumberAndUnit.getFirst() + imageNumberAndUnit.getSecond());
                        }
                        else {
                            wrapper.getStyleMap().put(property, imageNumberAndUnit.getFirst());
                        }
                        imageStyles.remove(property);
                    }
                }
                imageWrapper.applyToElement();
            }
        }
    }

    /**
     * Gives each sup element, or element with vertical-align super, top padding derived from its
     * nearest non-inline container: (line height - font size) * 1.8. With 14px line height and
     * 10px text that is 7.2px; with no font size it is 0px. An existing padding-top is kept.
     */
    private void applySuperscriptPadding(ElementState cellGroup) throws CheckedLoggingException
    {
        Element groupElement = cellGroup.getElement();
        List<Node> allNodes= new ArrayList<Node>();
        HtmlStyles.collectNodesOfType(groupElement, Node.ELEMENT_NODE, allNodes);
        for(Node node: allNodes) {
            StyledNode nodeWrapper = new StyledNode(node);
            String verticalAlign = nodeWrapper.getStyleMap().get("vertical-align");
            if (!"sup".equalsIgnoreCase(node.getNodeName()) && !"super".equalsIgnoreCase(verticalAlign)) {
                continue;
            }
            Node container = HtmlStyles.findNonInlineAncestor(node);
            StyledNode containerWrapper = new StyledNode(container);
            Double lineHeight = HtmlStyles.getPxValue(containerWrapper.getComputedStyleMap(), "line-height");
            Double fontSize = HtmlStyles.getPxValue(containerWrapper.getComputedStyleMap(), "font-size");
            if (lineHeight == null && null != fontSize) {
                lineHeight = fontSize * LINE_HEIGHT_FACTOR;
            }
            Double superscriptPadding = 0d;
            if (null != lineHeight && null != fontSize) {
                superscriptPadding = (lineHeight - fontSize) * PADDING_FACTOR;
            }
            Map<String, String> styles = nodeWrapper.getStyleMap();
            if (styles.get("padding-top") != null) continue;
            styles.put("padding-top", superscriptPadding + "px");
            nodeWrapper.applyToElement();
        }
    }

    /**
     * Sums margins and paddings along the size axis, width sides for horizontal text and top and
     * bottom otherwise, counting negative or missing values as 0.
     */
    private double computeSpacing(StyledNode wrapper) throws CheckedLoggingException
    {
        Map<String, String> computedStyles = wrapper.getComputedStyleMap();
        double spacing = 0;
        if (writingMode.equals(WritingMode.HORIZONTAL_TB)) {
            spacing += getNonNegativeValue(computedStyles, "margin-left");
            spacing += getNonNegativeValue(computedStyles, "margin-right");
            spacing += getNonNegativeValue(computedStyles, "padding-left");
            spacing += getNonNegativeValue(computedStyles, "padding-right");
        }
        else {
            spacing += getNonNegativeValue(computedStyles, "margin-top");
            spacing += getNonNegativeValue(computedStyles, "margin-bottom");
            spacing += getNonNegativeValue(computedStyles, "padding-top");
            spacing += getNonNegativeValue(computedStyles, "padding-bottom");
        }
        return spacing;
    }

    private double getNonNegativeValue(Map<String, String> style, String property)
    {
        if (style == null) return 0;
        double value = 0;
        try {
            // A missing value comes back as null, fails unboxing, and is caught, so it counts as
            // 0.
            value = HtmlStyles.getPxValue(style, property);
        }
        catch(Exception e) {
            return value;
        }
        return value < 0 ? 0 : value;
    }

    /**
     * Depth-first search for the first element whose display is one of the given values, or,
     * outside the table-cell search, the first floated element. Elements without renderable
     * content or without an explicit display are skipped without descending. Non-blank text among
     * a node's own children makes that level return null, while a child subtree that finds nothing
     * just moves the search to the next sibling.
     */
    private Element findContentCell(Node parent, List<String> inlineDisplays) throws CheckedLoggingException
    {
        NodeList children = parent.getChildNodes();
        Element found = null;
        for(int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (child.getNodeType() == Node.TEXT_NODE) {
                if (!StringUtils.isBlank(child.getNodeValue())) {
                    return null;
                }
                continue;
            }
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            StyledNode wrapper = new StyledNode(child);
            Map<String, String> styles = wrapper.getStyleMap();
            String display = styles.get("display");
            if (!HtmlStyles.hasRenderableContent(wrapper) || StringUtils.isBlank(display)) continue;
            if (inlineDisplays.contains(display)) {
                // In the table-cell search, td and th elements are skipped and not searched into.
                if (inlineDisplays.contains("table-cell")) {
                    String nodeName = child.getNodeName();
                    if (nodeName.equalsIgnoreCase("td") || nodeName.equalsIgnoreCase("th"))
                        continue;
                }
                found = (Element)child;
                return found;
            }
            if (!inlineDisplays.contains("table-cell") && HtmlStyles.isFloated(wrapper)) {
                found = (Element)child;
                return found;
            }
            Element last = findContentCell(child, inlineDisplays);
            if (last == null) continue;
            found = last;
            return found;
        }
        return found;
    }

    private void applyIndent(StyledNode first, StyledNode tableWrapper, StyledNode rootWrapper, StyledNode startSpaceNode) throws CheckedLoggingException
    {
        Map<String, String> computedStyles = first.getComputedStyleMap();
        String leftMarginProperty = writingMode.equals(WritingMode.HORIZONTAL_TB) ? "margin-left" : "margin-top";
        Double leftSpace = HtmlStyles.getPxValue(computedStyles, leftMarginProperty);
        Double leftSpaceEm = null;
        if (leftSpace != null) {
            leftSpaceEm = HtmlStyles.computeEmRatio(rootWrapper.getComputedStyleMap(), leftSpace);
            first.getStyleMap().remove(leftMarginProperty);
        }
        Double indent = HtmlStyles.getPxValue(rootWrapper.getComputedStyleMap(), "text-indent");
        if (indent != null) {
            Double indentEm = HtmlStyles.computeEmRatio(rootWrapper.getComputedStyleMap(), indent);
            if (leftSpaceEm != null && indentEm != null) {
                leftSpaceEm += indentEm;
            }
            tableWrapper.getStyleMap().put("text-indent", "0em");
        }
        // Each leading space character before the first cell adds a fixed indent width.
        if (startSpaceNode != null && leftSpaceEm != null) {
            int length = startSpaceNode.getNode().getTextContent().length();
            leftSpaceEm += length * CHARACTER_INDENT_WIDTH;
        }
        tableWrapper.getStyleMap().put(leftMarginProperty, leftSpaceEm + "em");
        first.applyToElement();
    }

    /**
     * The count is read before moving; each appendChild takes the current first child out of
     * source, so after the loop every original child is in destination in the same order.
     */
    private void moveChildren(Element source, Element destination)
    {
        int numChildren = source.getChildNodes().getLength();
        for (int j = 0; j < numChildren; j++) {
            destination.appendChild(source.getFirstChild());
        }
    }


    /**
     * Gets column positions of the table as a list.
     * The column positions are stored as a JSON array string.
     */
    private List<String> getColumnPositions() throws CheckedLoggingException
    {
        // The attribute holds a JSON array of amzn-node-id values, and its first and last entries
        // bound the table.
        String columnPositions = config.getAttribute("table_col_positions");
        return parseJsonArray(columnPositions);
    }

    /**
     * Converts a JSON array string to a list of strings.
     * Example: ["1","2","3","4","5"] will be converted to {"1", "2", "3", "4", "5"}
     */
    private List<String> parseJsonArray(String arrayString) throws CheckedLoggingException
    {
        List<String> arrayOfString = new ArrayList<String>();
        if (StringUtils.isBlank(arrayString)) return arrayOfString;
        List<PropertyValue2> listOfPV = new ArrayList<>();

        try {
            listOfPV = ValueConverter.toPropertyValue(arrayString, new PropertyFactoryImpl()).getList();
        } catch (org.h.g e) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, new String[]{"Failed to parse json array string"});
        }
        for (PropertyValue2 str : listOfPV){
            arrayOfString.add(str.getString());
        }
        return arrayOfString;
    }

    /**
     * Counts each rebuilt table by adding 1.0 to the simplified-content metric.
     */
    protected void reportSimplified()
    {
        context.getAdapterSettings().addValue(MetricName.CONTENT_SIMPLIFIED_TO_TABLE_LAYOUT, 1.0);
    }
}

/*
 * Derives table feature flags from a table's Ion content and styles and records them on the
 * TableModel. detectFeatures runs the detectors in a fixed order. detectBorderCells runs first and
 * fills the cells and tableRows lists with style nodes that later detectors read. The detectors
 * that combine flags (detectBorder, detectDoubleBorder, detectMultiColumnBorders) run after the
 * detectors that set those flags. Style lookup, node typing and numeric reading all go through a
 * ContentInspector built from the same ValidationContext.
 */
package com.amazon.table;

import com.amazon.conversion.ElementFinder;
import com.amazon.conversion.NodeCollector;
import com.amazon.table.ContentModel.ElementType;
import com.amazon.table.StyleKeys.StyleKey;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Processes a table's content and styles to detect individual features.
 */
public class TableFeatureDetector
{
    private static final ElementFinder finder = new ElementFinder();
    private static final NodeCollector collector = new NodeCollector();
    private ContentInspector inspector;

    private TableModel context;
    private ValidationContext styles;

    /**
     * Both lists hold style structs, not row or cell nodes. detectBorderCells fills them, and
     * detectRowspan, detectColspan and detectBackgroundImage read them afterwards.
     */
    private List<IonStruct> cells = new ArrayList<IonStruct>();
    private List<IonStruct> tableRows = new ArrayList<IonStruct>();

    /**
     * Parallel to borderStyleProperties: hasBorderStyle pairs the keys at the same index, so both
     * lists must keep the same length and order. The four radius keys sit at the same indexes in
     * both lists, so each radius key acts as its own weight.
     */
    private static final List<StyleKey> borderWeightProperties = Arrays.asList(StyleKey.BORDER_WEIGHT, StyleKey.BORDER_WEIGHT_LEFT, StyleKey.BORDER_WEIGHT_RIGHT, StyleKey.BORDER_WEIGHT_BOTTOM, StyleKey.BORDER_WEIGHT_TOP, StyleKey.BORDER_RADIUS_BOTTOM_LEFT, StyleKey.BORDER_RADIUS_BOTTOM_RIGHT, StyleKey.BORDER_RADIUS_TOP_LEFT, StyleKey.BORDER_RADIUS_TOP_RIGHT, StyleKey.OUTLINE_WEIGHT);
    private static final List<StyleKey> borderStyleProperties = Arrays.asList(StyleKey.BORDER_STYLE, StyleKey.BORDER_STYLE_LEFT, StyleKey.BORDER_STYLE_RIGHT, StyleKey.BORDER_STYLE_BOTTOM, StyleKey.BORDER_STYLE_TOP, StyleKey.BORDER_RADIUS_BOTTOM_LEFT, StyleKey.BORDER_RADIUS_BOTTOM_RIGHT, StyleKey.BORDER_RADIUS_TOP_LEFT, StyleKey.BORDER_RADIUS_TOP_RIGHT, StyleKey.OUTLINE_STYLE);
    /**
     * Any one of these keys on an image's style sets HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES.
     */
    private final List<StyleKey> shadowProperties = Arrays.asList(StyleKey.SHADOWS, StyleKey.SIZING_BOUNDS, StyleKey.OUTLINE_COLOR, StyleKey.OUTLINE_OFFSET, StyleKey.OUTLINE_STYLE, StyleKey.OUTLINE_WEIGHT);
    /**
     * isDoubleBorder looks for a zero value under either of these keys.
     */
    private static final List<StyleKey> borderSpacingProperties = Arrays.asList(StyleKey.BORDER_SPACING_HORIZONTAL, StyleKey.BORDER_SPACING_VERTICAL);

    /**
     * Creates a detector for the provided content and initializes the content inspector with the vdoc.
     *
     * @param content the content to inspect
     * @param styles the vdoc containing content styles.
     */
    TableFeatureDetector(TableModel content, ValidationContext styles)
    {
        this.styles = styles;
        this.context = content;
        // The inspector resolves symbolic style names through the same ValidationContext.
        inspector = new ContentInspector(styles);
    }

    /**
     * Runs all feature detections on the provided content.
     */
    public void detectFeatures()
    {
        // Must run first because it fills cells and tableRows.
        detectBorderCells();
        detectCellBorder();
        detectTableBorder();
        detectSpecialBlocks();
        detectTableRowBorder();
        // Reads the four flags set by the detectors above, so it must run after them.
        detectBorder();
        detectBorderCollapse();
        // Needs the border flags and HAS_BORDER_COLLAPSE_TRUE, which detectBorderCollapse sets on
        // the line before.
        detectDoubleBorder();
        // Needs the table, row and cell border flags to be set already.
        detectMultiColumnBorders();
        detectEmptyColumnPadding();
        detectRowspan();
        detectBackgroundImage();
        detectShadowProperties();
        detectColspan();
        detectCaption();
    }

    public TableModel getContext()
    {
        return context;
    }

    private void detectBorderCells()
    {
        IonStruct root = context.getDocument();
        IonValue contentList = root.getField("content_list");
        // tableRows gets the styles found from the root content_list, and cells gets the styles
        // found from the whole document node.
        inspector.collectStyleNodesFromEvents(contentList, tableRows);
        inspector.collectStyleNodesFromEvents((IonValue)root, cells);

    }

    private void detectCellBorder()
    {
        List<IonStruct> rows = new ArrayList<IonStruct>();
        // Rows are found by type table_row. collectTableRows stops descending at a row, so a row
        // nested inside another row is not collected on its own.
        inspector.collectTableRows((IonValue)context.getDocument(), rows);
        List<IonStruct> cells = new ArrayList<IonStruct>();
        for(IonStruct r: rows)
        {
            IonValue rl = r.getField("content_list");
            // Gathers the style nodes below each row's content_list. The flag is set on the first
            // bordered style, and the scan stops there.
            inspector.collectStyleNodesFromEvents(rl, cells);
        }
        
        for(IonStruct c: cells)
        {
            if(hasBorderStyle(c))
            {
                context.addFlag(TableFlag.ATLEAST_A_CELL_HAS_BORDER);
                return;
            }
        }
    }
    private void detectTableBorder() {
        IonStruct root = context.getDocument();
        // Only the table node's own style is checked. The style is null when the node has no style
        // field, and hasBorderStyle then returns false.
        IonStruct styleNode = inspector.getStyleNode(root);
        if (hasBorderStyle(styleNode)) {
            {
                context.addFlag(TableFlag.HAS_TABLE_BORDER);
            }
        }
    }

    private void detectSpecialBlocks()
    {
        IonStruct root = context.getDocument();
        List<IonValue> types = new ArrayList<IonValue>();
        // Each value found under the name type below the root content_list is checked. Non-symbol
        // values are skipped, and several flags can be set in one pass.
        finder.findAll(root.getField("content_list"), "type", types);
        for(IonValue v: types)
        {
            if(v.getType() != IonType.SYMBOL)
            {
                continue;
            }
            if(((IonSymbol)v).stringValue().equals("horizontal_rule"))
            {
                context.addFlag(TableFlag.HAS_HORIZONTAL_RULE);
            }
            if(((IonSymbol)v).stringValue().equals("header"))
            {
                context.addFlag(TableFlag.HAS_TABLE_HEADER_CONTAINER);
            }
            if(((IonSymbol)v).stringValue().equals("footer"))
            {
                context.addFlag(TableFlag.HAS_TABLE_FOOTER_CONTAINER);
            }
            if(((IonSymbol)v).stringValue().equals("image"))
            {
                context.addFlag(TableFlag.HAS_IMAGE);
            }
        }
    }



    private void detectTableRowBorder()
    {
        IonStruct root = context.getDocument();
        List<IonStruct> rows = new ArrayList<IonStruct>();
        // Each collected struct is expected to carry a symbol type field, and only table_row nodes
        // are tested. The first row whose style has a border ends the scan.
        collector.collect(root, rows);
        for(IonStruct r: rows)
        {
            if(!((IonSymbol)r.getField("type")).stringValue().equals("table_row"))
            {
                continue;
            }
            
            if(hasBorderStyle(inspector.getStyleNode(r)))
            {
                context.addFlag(TableFlag.HAS_TABLE_ROW_BORDER);
                return;
            }
        }
    }

    /**
     * Walks borderStyleProperties in order and decides on the first style key present. If the
     * paired weight key is also present, the border counts only when that weight reads non-zero; a
     * style key with no weight counts as a border. Example: BORDER_STYLE_LEFT with
     * BORDER_WEIGHT_LEFT of 0 returns false, even if BORDER_STYLE_TOP is also set.
     */
    private boolean hasBorderStyle(IonStruct styleNode) {
        // Handle null styleNode case
        if (styleNode == null) {
            return false;
        }

        // Create a set to store border-related style properties
        Set<StyleKey> styleProperties = new HashSet<>();
        inspector.addStyleSet(styleNode, styleProperties);

        // Check for border styles and weights
        for (int i = 0; i < borderStyleProperties.size(); i++) {
            StyleKey styleProperty = borderStyleProperties.get(i);
            StyleKey weightProperty = borderWeightProperties.get(i);

            if (styleProperties.contains(styleProperty)) {
                if (styleProperties.contains(weightProperty)) {
                    // Check if the border weight is non-zero
                    IonValue weightValue = styleNode.getField(weightProperty.toString());
                    double weight = inspector.getNumericValue(weightValue);
                    return weight != 0;
                } else {
                    // If there's a border style but no weight, consider it a border
                    return true;
                }
            }
        }

        // If no border styles found, return false
        return false;
    }

    private void detectBorder()
    {
        // A horizontal rule also counts as a border here.
        if(context.hasFlag(TableFlag.ATLEAST_A_CELL_HAS_BORDER)
            || context.hasFlag(TableFlag.HAS_TABLE_BORDER)
            || context.hasFlag(TableFlag.HAS_HORIZONTAL_RULE)
            || context.hasFlag(TableFlag.HAS_TABLE_ROW_BORDER))
        {
            context.addFlag(TableFlag.HAS_BORDER);
        }
    }

    private void detectDoubleBorder()
    {
        if(isDoubleBorder())
        {
            context.addFlag(TableFlag.HAS_DOUBLE_BORDER);
        }
    }

    /**
     * A row border together with a table border, or a row border together with a cell border,
     * always counts as double. A table border together with a cell border counts as double when
     * borders collapse, or else when a border spacing key on the table reads zero. Example: table
     * and cell borders with no collapse give true if horizontal spacing is 0 and false if no
     * spacing key exists.
     */
    private boolean isDoubleBorder() {
        // Check for combination of row and table borders
        if (context.hasFlag(TableFlag.HAS_TABLE_ROW_BORDER) && context.hasFlag(TableFlag.HAS_TABLE_BORDER)) {
            return true;
        }

        // Check for combination of row and cell borders
        if (context.hasFlag(TableFlag.HAS_TABLE_ROW_BORDER) && context.hasFlag(TableFlag.ATLEAST_A_CELL_HAS_BORDER)) {
            return true;
        }

        // Check for combination of table and cell borders
        if (context.hasFlag(TableFlag.HAS_TABLE_BORDER) && context.hasFlag(TableFlag.ATLEAST_A_CELL_HAS_BORDER)) {
            // For collapsed borders, it's considered a double border
            if (context.hasFlag(TableFlag.HAS_BORDER_COLLAPSE_TRUE)) {
                return true;
            }

            // For non-collapsed borders, check border spacing
            IonStruct root = context.getDocument();
            Map<StyleKey, IonValue> borderSpacingMap = new HashMap<>();
            // Fills the map from the table's style nodes first and then from its own fields, so a
            // key set directly on the node overrides the same key from its style.
            inspector.collectStyleProperties(root, borderSpacingMap);

            for (Map.Entry<StyleKey, IonValue> entry : borderSpacingMap.entrySet()) {
                for (StyleKey property : borderSpacingProperties) {
                    if (entry.getKey() != property) {
                        continue; // Skip if not a border spacing property
                    }

                    double value = inspector.getNumericValue(entry.getValue());
                    if (value == 0) {
                        // If any border spacing property is zero, it's considered a double border
                        return true;
                    }
                }
            }

            return false; // No zero-value border spacing properties found
        }

        // No double border condition met
        return false;
    }



    private void detectMultiColumnBorders()
    {
        if(hasMultipleBorderedColumns())
        {
            context.addFlag(TableFlag.HAS_MULTIPLE_COLUMNS_WITH_BORDERS);
        }
    }
    private boolean hasMultipleBorderedColumns()
    {
        // Requires more than one column plus a table, row or cell border flag; HAS_HORIZONTAL_RULE
        // does not count here.
        if(context.getColumns().size() > 1 && hasAnyTableBorder())
        {
            return true;
        }
        return false;
    }

    private boolean hasAnyTableBorder()
    {
        return context.hasFlag(TableFlag.HAS_TABLE_BORDER)
            || context.hasFlag(TableFlag.HAS_TABLE_ROW_BORDER)
            || context.hasFlag(TableFlag.ATLEAST_A_CELL_HAS_BORDER);
    }


    private void detectEmptyColumnPadding()
    {
        if(hasEmptyColumnWithPadding())
        {
            context.addFlag(TableFlag.HAS_EMPTY_COLUMN_WITH_PADDING);
        }
    }
    /**
     * A column counts as empty when every item is hidden, and the loop breaks at the first visible
     * item. Padding means at least one of those hidden items is expanded. Example: items (hidden
     * and expanded, hidden) give true. A column with no items is empty but has no padding, so it
     * gives false.
     */
    private boolean hasEmptyColumnWithPadding()
    {
        for(TableRow col: context.getColumns())
        {
            boolean empty = true;
            boolean hasPadding = false;
            for(ContentItem cell: col.getItems())
            {
                if(!cell.getHidden())
                {
                    empty = false;
                    break;
                }
                if(cell.getExpanded())
                {
                    hasPadding = true;
                }
            }
            if(empty && hasPadding)
            {
                return true;
            }
        }
        return false;
    }

    private void detectRowspan()
    {
        for(IonStruct r: tableRows)
        {
            if(hasRowspan(r))
            {
                context.addFlag(TableFlag.HAS_ROWSPAN);
                return;
            }
        }
    }
    /**
     * Reads table_row_span from a style struct in tableRows. An absent field counts as 0, and only
     * values above 1 count: 2 gives true, 1 gives false.
     */
    private boolean hasRowspan(IonStruct rowNode)
    {
        IonValue rowSpan = rowNode.getField("table_row_span");
        int span = 0;
        if(rowSpan != null)
        {
            span = ((IonInt)rowSpan).intValue();
        }
        if(span > 1)
        {
            return true;
        }
        return false;
    }

    private void detectBorderCollapse()
    {
        // An absent field leaves the flag unset; a present field must be an Ion bool.
        IonValue borderCollapse = context.getDocument().getField("table_border_collapse");
        if(borderCollapse != null && ((IonBool)borderCollapse).booleanValue())
        {
            context.addFlag(TableFlag.HAS_BORDER_COLLAPSE_TRUE);
        }
    }

    private void detectBackgroundImage()
    {
        for(IonStruct structNode: cells)
        {
            if(hasBackgroundImage(structNode))
            {
                context.addFlag(TableFlag.HAS_BACKGROUND_IMAGE);
                return;
            }
        }
    }
    /**
     * Only the presence of the field counts, not its value.
     */
    private boolean hasBackgroundImage(IonStruct node)
    {
        if(node.getField("background_image") != null)
        {
            return true;
        }
        return false;
    }

    private void detectShadowProperties()
    {
        IonStruct root = context.getDocument();
        List<IonStruct> nodes = new ArrayList<IonStruct>();
        collector.collect(root, nodes);
        // Only structs whose type symbol is image are checked, and the scan continues after a
        // match.
        for(IonStruct nodeStruct: nodes)
        {
            IonValue nodeNode = nodeStruct.getField("type");
            if(nodeNode.getType() != IonType.SYMBOL)
            {
                continue;
            }
            if(!((IonSymbol)nodeNode).stringValue().equals("image"))
            {
                continue;
            }
            
            if(hasShadowProperties(inspector.getStyleNode(nodeStruct)))
            {
                context.addFlag(TableFlag.HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES);
            }
        }
    }
    /**
     * Compares each field name of the style with each shadow key's toString. The first match
     * returns true, and a null style gives false.
     */
    private boolean hasShadowProperties(IonStruct styleNode)
    {
        if(styleNode == null)
        {
            return false;
        }
        for(IonValue field: styleNode)
        {
            for(StyleKey property: shadowProperties)
            {
                if(field.getFieldName().equals(property.toString()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private void detectColspan()
    {
        for(IonStruct r: tableRows)
        {
            if(hasColspan(r))
            {
                context.addFlag(TableFlag.HAS_COLSPAN);
                return;
            }
        }
    }
    /**
     * Follows the same rule as hasRowspan, applied to table_column_span.
     */
    private boolean hasColspan(IonStruct rowNode)
    {
        IonValue columnSpan = rowNode.getField("table_column_span");
        int span = 0;
        if(columnSpan != null)
        {
            span = ((IonInt)columnSpan).intValue();
        }
        if(span > 1)
        {
            return true;
        }
        return false;
    }

    private void detectCaption()
    {
        // Only direct children of the root content_list are checked, and among them only text
        // nodes, so a caption nested deeper sets no flag.
        IonList contentList = (IonList)context.getDocument().getField("content_list");
        for(IonValue v: contentList)
        {
            if(v.getType() != IonType.STRUCT)
            {
                continue;
            }
            IonStruct node = (IonStruct)v;
            if(inspector.getNodeType(node) != ElementType.TEXT)
            {
                continue;
            }
            IonValue classification = node.getField("yj.classification");
            if(classification != null && ((IonSymbol)classification).stringValue().equals("caption"))
            {
                context.addFlag(TableFlag.HAS_CAPTION);
            }
        }
    }
}

package com.amazon.yj.style.computed;

import com.amazon.anchor.Anchor;
import com.amazon.style.ImageStyles;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.PropertyFactoryImpl;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.ContentItem;
import com.amazon.book.model.ContentRef;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.yj.style2.PropertyUtils;
import com.amazon.math.UnitResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * This class is responsible for computing the different styles for containers, style events. It
 * goes over each container in the container tree and saves its computed styles for containers,
 * styles [of style events], and first line styles. It also does adjustments in column and table
 * elements.
 *
 */
public class StyleComputingVisitor extends DefaultVisitor {
    private static final Logger LOGGER = Logger.getLogger(StyleComputingVisitor.class);
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private final HashMap<ContentItem, ComputedStyle> containerStyles;
    private final HashMap<ViewState, ComputedStyle> styleEventStyles;
    private final HashMap<ContentItem, ComputedStyle> firstLineStyles;

    protected final DocumentModel document;
    protected final ValueFactory valueFactory;

    private final PropertyValue2 emValue;
    private final PropertyValue2 percentValue;
    private final PropertyValue2 defaultLineHeightValue;
    private final PropertyValue2 fontFamilyValue;
    private final PropertyValue2 textColorValue;
    private final PropertyValue2 fillColorValue;
    private final PropertyValue2 textBackgroundColorValue;
    private final PropertyValue2 marginValue;
    private final PropertyValue2 fontWeightValue;
    private final PropertyValue2 fontStyleValue;
    private final PropertyValue2 writingModeValue;

    /** Root line height from the inherited document data, used to resolve line height units. */
    private MeasureValue rootLineHeight;

    /** The value that is used for rem based resolutions. */
    private MeasureValue rootFontSize;

    /** Nesting depth of the tables currently being visited. */
    private int tableDepth = 0;

    /** Current ComputedStyle which is used to populate values into {@code containerStyles}. */
    private ComputedStyle currentStyle;

    /** It is used for computing the cell width for inside tables. **/
    private Map<Container2, List<PropertyMap>> cellColumnsByCell;
    private Map<Container2, PropertyValue2> cellWidths;
    private List<PropertyMap> columnStyles;

    /** Default text indent, copied into every default computed style. */
    private final PropertyValue2 textIndentValue;

    /** Collection of border color properties. */
    private static final Set<PropertyKey> borderColorProperties;
    static {
        // create and init borderColorProperties
        Set<PropertyKey> tmpSet = new HashSet<PropertyKey>() {
            {
                add(PropertyKey.BORDER_COLOR_BOTTOM);
                add(PropertyKey.BORDER_COLOR_LEFT);
                add(PropertyKey.BORDER_COLOR_RIGHT);
                add(PropertyKey.BORDER_COLOR_TOP);
            }
        };
        borderColorProperties = Collections.unmodifiableSet(tmpSet);
    }

    /** Collection of margin properties. */
    private static final Set<PropertyKey> marginProperties = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(PropertyKey.CONV_BODY_MARGIN_LEFT,
                    PropertyKey.CONV_BODY_MARGIN_RIGHT, PropertyKey.MARGIN_LEFT, PropertyKey.MARGIN_RIGHT)));

    /** Collection of properties which should come from the parents if they are absent in the child.*/
    private static final List<PropertyKey> fontProperties = new ArrayList<>(Arrays.asList(PropertyKey.FONT_FAMILY,
            PropertyKey.FONT_WEIGHT, PropertyKey.FONT_STYLE, PropertyKey.LANGUAGE));

    /** Values which are copied into every default computed style. */
    private final Map<PropertyKey, PropertyValue2> inheritedValues;


    public StyleComputingVisitor(DocumentModel document) {
        Validate.notNull(document);
        this.document = document;
        PropertyMap currentProperties = document.getCurrentProperties();
        this.valueFactory = document.getValueFactory();
        this.percentValue = valueFactory.createDoubleValueWithUnit(100D, UnitType.UNIT_PERCENT);
        this.emValue = valueFactory.createDoubleValueWithUnit(1d, UnitType.UNIT_EM);
        this.fontFamilyValue = currentProperties.getProperty(PropertyKey.FONT_FAMILY);
        this.textColorValue = currentProperties.getProperty(PropertyKey.TEXT_COLOR);
        this.fillColorValue = currentProperties.getProperty(PropertyKey.FILL_COLOR);
        this.textBackgroundColorValue = currentProperties.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);
        this.marginValue = currentProperties.getProperty(PropertyKey.MARGIN);
        this.textIndentValue = currentProperties.getProperty(PropertyKey.TEXT_INDENT);

        this.defaultLineHeightValue = currentProperties.getProperty(PropertyKey.LINE_HEIGHT);

        this.containerStyles = new HashMap<>();
        this.firstLineStyles = new HashMap<>();
        this.styleEventStyles = new HashMap<>();
        this.fontWeightValue = currentProperties.getProperty(PropertyKey.FONT_WEIGHT);
        this.fontStyleValue = currentProperties.getProperty(PropertyKey.FONT_STYLE);
        PropertyMap inheritedDocumentData = document.getProperties();

        if (inheritedDocumentData == null) {
            rootLineHeight = null;
            rootFontSize = null;
        } else {
            rootFontSize = getEmMeasure(inheritedDocumentData, PropertyKey.FONT_SIZE);
            rootLineHeight = getEmMeasure(inheritedDocumentData, PropertyKey.LINE_HEIGHT);
        }
        // Only text indent is copied into every default style through this map.
        inheritedValues = new HashMap<>();
        inheritedValues.put(PropertyKey.TEXT_INDENT, this.textIndentValue);
        this.cellColumnsByCell = new HashMap<>();
        this.cellWidths = new HashMap<>();
        this.columnStyles = new ArrayList<>();
        this.writingModeValue = new PropertyFactoryImpl()
                .createStringValue(document.getDirectionWritingMode().getWritingModeString());
    }

    /**
     * Reads the given property from the inherited document data. If the value is not in EM,
     * it is logged and replaced in the document data by the default EM value (the default
     * line height for line height, 1em otherwise).
     *
     * @param inputDocumentData Inherited Document Data
     * @param propertyKey Property Key to be searched
     * @return the measure in EM, or null if the property is not present
     */
    private MeasureValue getEmMeasure(PropertyMap inputDocumentData,
            PropertyKey propertyKey) {

        Validate.notNull(inputDocumentData, "Input Document Data cannot be null");
        Validate.notNull(propertyKey, "Input Property Key cannot be null");

        PropertyValue2 propertyValue = inputDocumentData.getProperty(propertyKey);
        if (propertyValue == null) {
            return null;
        }

        MeasureValue measureValue = propertyValue.getMeasure();

        // A non-em value is overwritten in the document data, so later readers also see the em
        // default.
        if (measureValue.getUnit() != UnitType.UNIT_EM) {
            LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_NON_EM_DOCUMENT_DATA_VALUE_SUPPORTED,
                    new String[] { propertyKey.getName() });
            PropertyValue2 defaultEmValue = this.emValue;
            if (PropertyKey.LINE_HEIGHT.equals(propertyKey)) {
                defaultEmValue = this.defaultLineHeightValue;
            }
            inputDocumentData.setProperty(propertyKey, defaultEmValue);
            measureValue = defaultEmValue.getMeasure();
        }

        return measureValue;
    }

    protected void removeContainerStyle(Container2 container) {
        containerStyles.remove(container);
    }


    @Override
    public boolean visitBorder(Section section) {
        storeContentStyle((ContentItem) section);
        return true;
    }

    /**
     * apply margin's side properties to the given ComputedStyle.
     *
     * @param computedStyle
     */
    private void applyMarginProperties(ComputedStyle computedStyle) {
        // The side margins are reset to the document default in every default style, and inherited
        // values cannot change them.
        for (PropertyKey property : marginProperties) {
            // Every side margin starts with the document's default margin value
            computedStyle.setProperty(property, marginValue);
        }
    }

    /**
     * Save container style. We compute an default style for the current container and
     * store it.
     *
     * @param item Current container for which we want to store its style
     */
    public void storeContentStyle(ContentItem item) {
        ComputedStyle style = createDefaultStyle();
        containerStyles.put(item, style);
    }

    /**
     * Creates a default ComputedStyle with initial values for properties
     * that are guaranteed to be present.
     *
     */
    public ComputedStyle createDefaultStyle() {
        ComputedStyle computedStyle = new ComputedStyle();
        // Always create initial values for certain mandatory properties so our converters can depend on them
        // being present when converting later on
        computedStyle.setProperty(PropertyKey.FONT_SIZE, emValue);
        computedStyle.setProperty(PropertyKey.FONT_FAMILY, fontFamilyValue);
        computedStyle.setProperty(PropertyKey.FONT_WEIGHT, fontWeightValue);
        computedStyle.setProperty(PropertyKey.FONT_STYLE, fontStyleValue);
        computedStyle.setProperty(PropertyKey.LINE_HEIGHT, defaultLineHeightValue);
        computedStyle.setProperty(PropertyKey.TEXT_COLOR, textColorValue);
        computedStyle.setProperty(PropertyKey.FILL_COLOR, fillColorValue);
        computedStyle.setProperty(PropertyKey.TEXT_BACKGROUND_COLOR, textBackgroundColorValue);
        computedStyle.setProperty(PropertyKey.WIDTH, percentValue);
        computedStyle.setProperty(PropertyKey.HEIGHT, percentValue);
        //default WritingMode property
        computedStyle.setProperty(PropertyKey.WRITING_MODE, writingModeValue);
        copyInheritedValues(computedStyle);
        applyMarginProperties(computedStyle);
        // Language (or xml:lang) should be always available.
        copyDefaultLanguage(computedStyle);

        return computedStyle;
    }

    /**
     * Use inherited values to update the given ComputedStyle.
     *
     * @param computedStyle ComputedStyle to be updated with inherited values
     */
    private void copyInheritedValues(ComputedStyle computedStyle) {
        for (Map.Entry<PropertyKey, PropertyValue2> value : inheritedValues.entrySet()) {
            computedStyle.setProperty(value.getKey(), value.getValue());
        }
    }

    /**
     * If Language value is present in the document metadata then it is added to the computed style.
     * Otherwise default value for language (en) is added.
     *
     * @param computedStyle
     */
    private void copyDefaultLanguage(ComputedStyle computedStyle) {
        PropertyValue2 propertyValue2 = document.getMetadata().getProperty(PropertyKey.LANGUAGE);
        if (propertyValue2 == null) {
            // If the metadata has no language, English is the fallback.
            propertyValue2 = document.getValueFactory().createStringValue("en");
        }

        computedStyle.setProperty(PropertyKey.LANGUAGE, propertyValue2);
    }

    @Override
    public boolean visitElement(ContentNode element) {
        // Save the style for the current element
        storeContentStyle((ContentItem) element);
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitLink(ScrollableContainer container) {
        try {
            computeContainerStyle(container);
            computeStyleEvents(container);
            computeFirstLineStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing text container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitLabel(TextGroupContainer container) {
        try {
            computeContainerStyle(container);
            computeStyleEvents(container);
            computeFirstLineStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing list item container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitSpacer(ImageContainer container) {
        try {
            computeContainerStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing image container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitFooter(ResourceGroupContainer container) {
        try {
            computeContainerStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing video container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitResourceList(ResourceListHolder container) {
        try {
            computeContainerStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing audio container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitDivider(MarkerContainer container) {
        try {
            computeContainerStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing HR container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitElement(LayoutContainer container) {
        try {
            computeContainerStyle(container);
            computeFirstLineStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing box container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitHeader(ChoiceContainer container) {
        try {
            computeContainerStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing KVG container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitText(ButtonContainer container) {
        try {
            computeContainerStyle(container);
            computeFirstLineStyle(container);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing list container [ id:" + container.getId() + "]");
        }
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param container Current container for which we will compute the style
     */
    @Override
    public boolean visitGroup(ItemHolder container) {
        try {
            computeContainerStyle(container);
            // Update the column styles list for the cells inside this table. We need this to compute
            // cell widths for each cell.
            columnStyles = computeColumns(container);
            // tableDepth is only raised if both steps above succeed, but canVisitGroup always
            // lowers it. A failure here can therefore leave the depth unbalanced.
            tableDepth++;
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table container [ id:" + container.getId() + "]");
        }
        return true;
    }


    /**
     * Maps each cell of the table row to the column styles it covers. Cells take the column
     * styles in order; a cell with a column span takes as many consecutive column styles
     * as it spans.
     *
     * @param row Table row container
     */
    private void fixTableRowCells(GridContainer row) {
        // We can not compute cell width if there is no columnStyles.
        if (columnStyles.size() == 0) {
            return;
        }
        List<Container2> rowCells = row.getChildren2();
        int cellPos = 0;
        for (Container2 cell : rowCells) {
            List<PropertyMap> cellColumns = new ArrayList<PropertyMap>();
            // Stop when there are more cells than column styles.
            if (cellPos >= columnStyles.size()) {
                return;
            }
            cellColumns.add(columnStyles.get(cellPos));
            cellPos++;

            cellColumnsByCell.put(cell, cellColumns);

            ViewSource style = cell.getStyleSheet();

            // If current cell does not have any style, then it covers a single column.
            if (style == null) {
                continue;
            }

            // If current cell does not have any column span, then it will use default value.
            PropertyValue2 colSpanRatio = style.getDescriptor().getProperty(PropertyKey.TABLE_COLUMN_SPAN);
            if (colSpanRatio == null) {
                continue;
            }

            long colSpan = colSpanRatio.getLong();
            // a cell will have more than 1 column if there is column span.
            for (int i = 0; i < colSpan - 1; i++) {
                // Spanned columns past the end of columnStyles are left out, so a wide span at the
                // end of a row maps to fewer columns.
                if (columnStyles.size() > cellPos + i) {
                    cellColumns.add(columnStyles.get(cellPos + i));
                }
            }
            // The span skips the columns it covered so the next cell starts after them. For
            // example, a span of 3 at position 0 moves the next cell to 3. A span of 0 or below
            // moves the position back, unlike getColumnSpan, which treats it as 1.
            cellPos = (int) (cellPos + colSpan - 1);
        }
    }

    /**
     * Compute cell width for tables.
     *
     * @param row Table row container
     */
    @Override
    public boolean visitCell(GridContainer row) {
        try {
            computeContainerStyle(row);
            fixTableRowCells(row);
            fixTableRowWidths(row);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table row container [ id:" + row.getId() + "]");
        }
        return true;
    }

    /**
     * Sets the width for each cell of the row, in the unit of the row's computed width.
     *
     * If there are no column styles, the row width is split equally per spanned column.
     * Otherwise cells whose width can be derived from their column styles get that width,
     * and the width left over is split per spanned column among the remaining cells.
     *
     * @param row Table row container
     */
    private void fixTableRowWidths(GridContainer row) {
        List<Container2> rowCells = row.getChildren2();

        long totalRowSpan = getColumnSpanSum(rowCells);

        ComputedStyle computedStyle = containerStyles.get(row);
        Validate.notNull(computedStyle, "Computed Style cannot be null (container id: " + row + ")");
        // Widths are computed as percentages of the row width, so the row style must hold a
        // percent width, which computeSizeProperty always stores.
        MeasureValue currentMeasure = computedStyle.getProperty(PropertyKey.WIDTH).getMeasure();
        UnitType currentUnit = currentMeasure.getUnit();
        Validate.isTrue(UnitType.UNIT_PERCENT.equals(currentUnit),
                "Computed Parent Width should be in percentage but it is in " + currentUnit);
        // There can be table rows without entry in columnStyles if there are no cell width.
        if (columnStyles.size() == 0) {
            // Equal split per spanned column. For example, a 100% row with cells spanning 1 and 3
            // columns gives 25% and 75%. An empty row divides by zero, but there are no cells to
            // store.
            double cellWidthInUnit = currentMeasure.getAmount() / totalRowSpan;

            for (Container2 cell : rowCells) {
                long currColSpan = getColumnSpan(cell);
                PropertyValue2 cellWidthValue = document.getValueFactory().createDoubleValueWithUnit(
                        cellWidthInUnit * currColSpan, currentMeasure.getUnit());
                cellWidths.put(cell, cellWidthValue);
            }
            return;
        }

        long cellsWithoutWidth = 0;
        double parentWidthCopy = currentMeasure.getAmount();
        double remainingWidth = parentWidthCopy;

        // Compute width for each cell which can be derived from columnStyles measure.
        for (Container2 cell : rowCells) {
            MeasureValue cellWidth = getCellWidthsByColumns(cell);
            if (cellWidth == null) {
                cellsWithoutWidth = cellsWithoutWidth + getColumnSpan(cell);
                continue;
            }

            double currCellWidth = 0;

            if (UnitType.UNIT_PERCENT.equals(cellWidth.getUnit())) {
                // Percent column widths are taken of the row's own width. For example, 25% of a
                // 80% row consumes 20.
                currCellWidth = parentWidthCopy * cellWidth.getAmount() / 100;
            } else {

                if (UnitType.UNIT_REM == cellWidth.getUnit()) {
                    if (rootFontSize == null) {
                        Anchor anchor = SourceMap.getInstance().createSource(cell, 0);
                        LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_REM_USED_WITHOUT_FONT_SIZE_SPECIFIED_IN_DOCUMENT_DATA,
                                anchor.resolve(), new String[0]);
                        // A missing root font size is set once to 1em, both here and in the
                        // document data, so later rem values reuse it without logging again.
                        document.getProperties().setProperty(PropertyKey.FONT_SIZE, this.emValue);
                        rootFontSize = (MeasureValue) emValue;
                    }
                    // Rem is converted to em using the root font size. For example, 2rem with a
                    // 1.5em root gives 3em.
                    double newWidth = cellWidth.getAmount() * rootFontSize.getAmount();
                    cellWidth = valueFactory.createDoubleValueWithUnit(newWidth, UnitType.UNIT_EM).getMeasure();
                }
                // We will resolve other units using UnitResolver.
                double defaultParentWidth = UnitResolver.getDefaultParentSize(document.getDirectionWritingMode()) *
                        parentWidthCopy / 100;
                currCellWidth = UnitResolver.resolveWidthInContext(cellWidth.getAmount(),
                                                             cellWidth.getUnit(), defaultParentWidth,
                                                             ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                                                             false, DefaultErrorValues.ZERO_ERROR_VALUES,
                                                             document.getDirectionWritingMode()).getFirst();
            }

            remainingWidth -= currCellWidth;
        }

        // We will need to handle cells which does not have defined column width.
        if (remainingWidth < 0) {
            remainingWidth = 0;
        }
        // With no cells lacking a width, this divides by zero and gives Infinity or NaN. That
        // value is never stored, because the loop below only uses it for cells without a width.
        double widthPerNonFixedCell = remainingWidth / cellsWithoutWidth;

        for (Container2 cell : rowCells) {
            MeasureValue cellWidth = getCellWidthsByColumns(cell);
            if (cellWidth == null) {
                long cellsInColumn = getColumnSpan(cell);
                cellWidths.put(cell,
                               document.getValueFactory().createDoubleValueWithUnit(widthPerNonFixedCell * cellsInColumn,
                               currentMeasure.getUnit()));
            } else {
                // Cells with a column width keep their own unit here, not the row's percent unit.
                cellWidths.put(cell, document.getValueFactory().createDoubleValueWithUnit(cellWidth.getAmount(),
                        cellWidth.getUnit()));
            }
        }
    }

    /**
     * Returns total span for all cells. If there is no cell span then it will return number
     * of cells.
     *
     *
     * @param rowCells List of cell for current row
     * @return Total column span for each row.
     */
    private long getColumnSpanSum(List<Container2> rowCells) {
        long spanCount = 0;
        for (Container2 rowCell : rowCells) {
            long columnSpan = getColumnSpan(rowCell);
            spanCount = spanCount + columnSpan;
        }
        return spanCount;
    }

    /**
     * Returns the value for column span. If there is no column span then default value {@code 1} will be
     * returned.
     *
     * @param cell Cell for which we want to get column span.
     * @return Valid column span
     */
    private long getColumnSpan(Container2 cell) {
        ViewSource style = cell.getStyleSheet();

        if (style == null) {
            return 1;
        }

        PropertyValue2 prop2 = style.getDescriptor().getProperty(PropertyKey.TABLE_COLUMN_SPAN);
        if (prop2 == null) {
            return 1;
        }

        long colSpan = prop2.getLong();
        if (colSpan < 1) {
            // Column spans below one are treated as one.
            colSpan = 1;
        }

        return colSpan;
    }


    @Override
    public boolean canVisitCell(GridContainer row) {
        // We should clear the map so that we can reuse this for the next table row.
        cellColumnsByCell.clear();
        cellWidths.clear();
        return true;
    }

    @Override
    public boolean canVisitGroup(ItemHolder group) {
        // columnStyles is table specific data and is not for outside tables.
        columnStyles.clear();
        tableDepth--;
        return true;
    }

    /**
     * Explicitly save the current item's style because we will need them later on to
     * decide to create a new ComputedStyle for its children.
     *
     * @param caption
     */
    @Override
    public boolean visitTable(TextSpanContainer caption) {
        try {
            computeContainerStyle(caption);
            computeStyleEvents(caption);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table caption container [ id:" + caption.getId() + "]");
        }
        return true;
    }

    @Override
    public boolean visitGrid(FrameContainer header) {
        try {
            computeContainerStyle(header);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table header container [ id:" + header.getId() + "]");
        }
        return true;
    }

    @Override
    public boolean visitBox(ListContainer body) {
        try {
            computeContainerStyle(body);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table body container [ id:" + body.getId() + "]");
        }
        return true;
    }

    @Override
    public boolean visitRow(SlotContainer footer) {
        try {
            computeContainerStyle(footer);
        } catch (UncheckedLoggingException cause) {
            LogShortcuts.log(cause, "Exception while fixing table footer container [ id:" + footer.getId() + "]");
        }
        return true;
    }


    /**
     * Computes the container style for current {@code container}. First, it finds
     * {@code parent} of the current container and get parent's computed style. Than it will
     * create a new instance of Computed style and override with current style's property.
     *
     * After the current style is applied then it saves {@code currentStyle} for current
     * container.
     *
     * @param container Current container for which we will compute the style
     * @throws UncheckedLoggingException Exception that will be encountered while computing
     *         metric for style value.
     */
    public void computeContainerStyle(Container2 container) throws UncheckedLoggingException {
        // Reset the current style.
        currentStyle = null;
        Container2 parent = container.getParent();

        // Containers that start a storyline get a default ComputedStyle as their base.
        ComputedStyle parentComputedStyle = null;
        // Storyline roots start from the document defaults, not from a parent style, so they do
        // not need a parent in containerStyles.
        if (StorylineUtils.hasDirectStoryline(container)) {
            parentComputedStyle = createDefaultStyle();
        } else {
            Validate.notNull(parent, "Parent ContainerId can not be null for container " + container.getId());
            parentComputedStyle = containerStyles.get(parent);

            boolean mixedChildWritingModeInTextHolder = ContainerUtils.getWritingMode(container, document)
                    != ContainerUtils.getWritingMode(container.getParent(), document)
                    && ContainerUtils.isNotFixedLayout(document);
            // An inline child inside a text holder takes the style of the style event covering its
            // position as its base. This only applies to text children, or to children whose
            // writing mode differs from the parent's in a reflowable book, and it relies on
            // computeStyleEvents having already run for the parent.
            if (ContainerUtils.isInlineRendered(container) && (mixedChildWritingModeInTextHolder
                    || container.getContainerType() == ElementType2.TEXT)) {
                // The cast assumes an inline rendered child of this kind always has a TextHolder
                // parent. Any other parent throws ClassCastException, which the visit methods do
                // not catch.
                TextHolder textParent = (TextHolder) parent;
                int idx = ContainerUtils.getInlineContainerIndex(container, textParent);
                ViewState styleEventForChild = textParent.getStyleAtIndex(idx);

                if (styleEventForChild != null) {
                    // Use the computed style of the style event covering this child, if there is one.
                    ComputedStyle computedStyleForEvent = styleEventStyles.get(styleEventForChild);
                    if (computedStyleForEvent != null) {
                        parentComputedStyle = computedStyleForEvent;
                    }

                }
            }
            Validate.notNull(parentComputedStyle,
                    "Parent Computed Style cannot be null (parent id: " + parent + ")");
        }

        // Every computed style starts as a copy of its parent's. Visiting a child before its
        // parent would fail the null check above, so the traversal order matters.
        currentStyle = ComputedStyle.copy(parentComputedStyle, parentComputedStyle);

        ViewSource viewSource = getContainerStyleSource(container);
        // Applying the container's own style properties to the newly computed style
        if (viewSource != null) {
            applyStyle(container, viewSource, currentStyle, false);
        }
        // Store the current computed style to the container style map for later use
        containerStyles.put(container, currentStyle);
    }

    /**
     * Applies {@code YJStyle} to the given ComputedStyle. Raw values from the YJStyle are
     * computed based on relativity and units used.
     *
     * @param container Current container
     * @param viewSource YJStyle which will be applied to {@code computedStyle}
     * @param computedStyle Current ComputedStyle where YJStyle will be applied.
     * @param useLineheightFromParentFontSize when true and no text background color is set, the
     *        inherited text background color is kept instead of taking the fill color.
     * @throws UncheckedLoggingException Exception that will be encountered while computing
     *         metric for style value.
     */
    private void applyStyle(Container2 container, ViewSource viewSource, ComputedStyle computedStyle,
            boolean useLineheightFromParentFontSize) throws UncheckedLoggingException {
        Validate.notNull(viewSource, "YJStyle cannot be null.");
        Validate.notNull(computedStyle, "Current Container cannot be null.");
        PropertyMap propertyMap = viewSource.getDescriptor();
        WritingMode writingMode = ContainerUtils.getWritingMode(container, document);
        Direction direction = ContainerUtils.getDirection(container, document);
        PropertyValue2 inlineSizeProp2 =
                computedStyle.getProperty(LogicalPropertyMapper
                        .toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction));
        PropertyValue2 blockSizeProp2 =
                computedStyle.getProperty(LogicalPropertyMapper
                        .toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction));
        Validate.notNull(inlineSizeProp2, "inlineSizeValue should not be null");
        Validate.notNull(blockSizeProp2, "blockSizeValue should not be null");
        MeasureValue parentInlineSize = inlineSizeProp2.getMeasure();
        MeasureValue parentBlockSize = blockSizeProp2.getMeasure();
        Validate.notNull(parentInlineSize, "parentInlineSize should not be null");
        Validate.notNull(parentBlockSize, "parentBlockSize should not be null");
        // Line height is resolved before computeFontSize, so pixel and point line heights are
        // divided by the parent's font size, not this element's own.
        computeLineHeight(container, propertyMap, computedStyle);
        // copy font properties
        for (PropertyKey key : fontProperties) {
            copyProperty(propertyMap, computedStyle, key);
        }

        // copy Colors
        copyColors(propertyMap, computedStyle, useLineheightFromParentFontSize/*inline*/);

        // copy text-shadows
        copyTextShadows(propertyMap, computedStyle);

        // FONT SIZE has always to be computed
        computeFontSize(container, propertyMap, computedStyle);

        // Compute inline spacing properties
        computeBoxSizes(propertyMap, computedStyle, writingMode, direction);

        computePercentSizes(propertyMap, computedStyle, writingMode, direction);

        // The parent sizes were read before any of the steps above changed this style, so the
        // width and height percentages are relative to the parent, not to the partly updated
        // child.
        computeSizeProperty(container, propertyMap, computedStyle, parentInlineSize, writingMode,
                direction, true/*inline*/);
        computeSizeProperty(container, propertyMap, computedStyle, parentBlockSize, writingMode,
                direction, false/*inline*/);
        // text indent is relative to the parent's inline size
        computeTextIndent(propertyMap, computedStyle, parentInlineSize, writingMode, direction);


        // copy flags
        copyFlags(propertyMap, computedStyle, viewSource);
    }

    /**
     * The CSS text-indent property is specified as a percentage of the containing block's inline-size property.
     *
     * @param propertyMap
     * @param computedStyle
     * @param parentInlineSize inline size of the parent
     * @param writingMode {@link WritingMode}
     * @param direction {@link Direction}
     */
    private void computeTextIndent(PropertyMap propertyMap, ComputedStyle computedStyle,
            MeasureValue parentInlineSize, WritingMode writingMode, Direction direction) {
        PropertyKey key = PropertyKey.TEXT_INDENT;
        PropertyValue2 value = propertyMap.getProperty(key);
        if (value == null) {
            return;
        }
        double parentSize = parentInlineSize.getAmount();
        double percentValue = computePercentValue(propertyMap, key, computedStyle, parentSize,
                DefaultErrorValues.ZERO_ERROR_VALUES, writingMode, direction);

        // The result is always stored as a percent, whatever unit the text indent was given in.
        PropertyValue2 percentVal = valueFactory.createDoubleValueWithUnit(percentValue, UnitType.UNIT_PERCENT);
        computedStyle.setProperty(key, percentVal);
    }


    private void copyFlags(PropertyMap propertyMap, ComputedStyle computedStyle, ViewSource yjStyle) {
        if (ImageStyles.getBackgroundImage(propertyMap) != null) {
            computedStyle.setHasBackgroundImage(true);
        }

        List<PropertyKey> keys = propertyMap.getKeys();
        if (keys == null) {
            return;
        }

        for (PropertyKey key : keys) {
            if (BorderPropertySets.BORDER_SIDE_STYLE_SET.contains(key)) {
                computedStyle.setHasBorder(true);
            } else if (PropertyKey.FILL_COLOR == key) {
                computedStyle.setHasBackgroundColor(true);
            }
        }
    }

    private void computePercentSizes(PropertyMap propertyMap, ComputedStyle computedStyle, WritingMode writingMode, Direction direction) {
        // Give border inline size as percents of our computed style width
        for (LogicalProperty logicalProperty : LogicalPropertySets.BORDER_WEIGHT_INLINE) {
            PropertyKey key = LogicalPropertyMapper.toPhysicalProperty(logicalProperty, writingMode, direction);
            double parentSize = computedStyle.getProperty(UnitResolver.toDimensionProperty(key)).getMeasure().getAmount();
            double percentValue = computePercentValue(propertyMap, key, computedStyle, parentSize,
                    DefaultErrorValues.ZERO_ERROR_VALUES, writingMode, direction);
            computedStyle.setProperty(key, valueFactory.createDoubleValueWithUnit(percentValue, UnitType.UNIT_PERCENT));
        }
    }

    private void computeBoxSizes(PropertyMap propertyMap, ComputedStyle computedStyle, WritingMode writingMode, Direction direction) throws UncheckedLoggingException {
        // Give inline spacing as percent of parent size, added to the parent's value
        for (LogicalProperty logicalProperty : LogicalPropertySets.INLINE_SPACING) {
            PropertyKey key = LogicalPropertyMapper.toPhysicalProperty(logicalProperty, writingMode, direction);

            double computedValue = 0;

            // When the property does not apply at the current table depth, it is stored as 0% and
            // is not accumulated from the parent.
            if (ContainerUtils.isNotInheritedProperty(tableDepth, logicalProperty)) {
                double parentSize = computedStyle.getProperty(UnitResolver.toDimensionProperty(key)).getMeasure().getAmount();
                double percentValue =
                        computePercentValue(propertyMap, key, computedStyle, parentSize,
                                DefaultErrorValues.ZERO_ERROR_VALUES, writingMode, direction);

                computedValue = percentValue;

                ComputedStyle parentComputedStyle = computedStyle.getParent();

                if (parentComputedStyle != null) {
                    PropertyValue2 value = parentComputedStyle.getProperty(key);

                    if (value != null) {
                        // The parent's spacing is added, so the stored inline spacing is
                        // cumulative from the root, in percent.
                        computedValue = computedValue + value.getMeasure().getAmount();
                    }
                }
            }

            computedStyle.setProperty(key, valueFactory.createDoubleValueWithUnit(computedValue, UnitType.UNIT_PERCENT));
        }
    }

    /**
     * Computes the value of the given property as a percentage, relative to {@code parentSize}.
     * Rem and line height units are resolved first; em values of inline spacing properties are
     * multiplied by the computed font size.
     *
     * @param propertyMap YJStyle properties of the current container.
     * @param key Property to compute.
     * @param computedStyle Computed Style of the current container.
     * @param parentSize Size the result is relative to.
     * @param errorValues Values used when the unit cannot be resolved.
     * @param writingMode Writing mode for current container.
     * @param direction Direction in which text is rendered.
     * @return the computed percentage, or 0 if the property is absent or zero
     */
    private double computePercentValue(PropertyMap propertyMap, PropertyKey key, ComputedStyle computedStyle, double parentSize, Map<MessageCode, Double> errorValues, WritingMode writingMode, Direction direction) {
        PropertyValue2 propertyValue = propertyMap.getProperty(key);
        // If the property is not defined, we will keep it zero.
        if (propertyValue == null) {
            return 0;
        }

        MeasureValue currentMeasure = propertyValue.getMeasure();
        // A zero amount returns early, so no unit resolution or logging happens for zero values in
        // any unit.
        if (currentMeasure.getAmount() == 0.0) {
            return 0;
        }

        if (currentMeasure.getUnit() == UnitType.UNIT_REM){
            currentMeasure = UnitResolver.resolveRemMeasure(computedStyle, currentMeasure, valueFactory);
        } else if (currentMeasure.getUnit() == UnitType.UNIT_LINE_HEIGHT){
            currentMeasure = UnitResolver.resolveLineHeightMeasure(computedStyle, currentMeasure, valueFactory);
        }

        double oldAmount = currentMeasure.getAmount();

        // 2.5em margin should be 2.5em * font-size ems relative to it's container
        if (UnitType.UNIT_EM == currentMeasure.getUnit()) {
            LogicalProperty logicalEdge = LogicalPropertyMapper.toLogicalProperty(key, writingMode, direction);

            if (LogicalPropertySets.INLINE_SPACING.contains(logicalEdge)) {
                PropertyValue2 computedFontSizeValue = computedStyle.getProperty(PropertyKey.FONT_SIZE);
                Validate.notNull(computedFontSizeValue, "computedFontSizeValue can not be null");
                // Only inline spacing em values are scaled by the computed font size. For example,
                // a 2.5em margin with font size 1.2em becomes 3.0 before it is resolved.
                oldAmount = oldAmount * computedFontSizeValue.getMeasure().getAmount();
            }
        }

        UnitType currentUnit = currentMeasure.getUnit();

        // The default parent size is scaled by parentSize percent. For example, 50% of a 600 unit
        // default gives a 300 unit reference for absolute units.
        Double newParentSize = UnitResolver.getDefaultParentSize(document.getDirectionWritingMode()) * parentSize / 100;

        double computedValue = UnitResolver.resolveWidthWithMap(oldAmount, currentUnit, newParentSize, ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(), false, errorValues).getFirst();
        // The resolved value is a percentage of the scaled parent size, and this turns it into a
        // percentage of the full parent. For example, with parentSize 50 and a resolved 20, the
        // result is 50 * 20 / 100 = 10.
        return (parentSize * computedValue) / 100;
    }

    /**
     * Collects the column styles of a table. A column with a column span is added once
     * per spanned column.
     *
     * @param group Table container that is going to be fixed or processed.
     * @return List of the all columnStyles
     */
    private List<PropertyMap> computeColumns(ItemHolder group) {
        List<PropertyMap> columns = new ArrayList<>();
        List<ContentRef> groupCells = group.getItems();

        if (groupCells.size() == 0) {
            return columns;
        }

        for (ContentRef cell : groupCells) {
            PropertyMap cellStyle = cell.getResource();
            // Store the column style
            columns.add(cellStyle);
            // If column has column span, we adjust it.
            PropertyValue2 colSpanRatio = cellStyle.getProperty(PropertyKey.COLUMN_SPAN);
            if (colSpanRatio == null) {
                continue;
            }
            long colSpan = colSpanRatio.getLong();
            // A column of span n occupies n list entries, so positions in the list line up with
            // the cell columns. A span of 0 or below still adds the column once.
            for (int i = 0; i < colSpan - 1; i++) {
                columns.add(cellStyle);
            }
        }
        return columns;
    }

    /**
     * Get the width of a table cell as the sum of the widths of its columns in
     * {@code cellColumnsByCell}.
     *
     * @param cell Cell for which we want to find width
     * @return the summed width, or null if the cell has no columns, a column has no width
     *         or the columns use different units
     */
    private MeasureValue getCellWidthsByColumns(Container2 cell) {
        List<PropertyMap> cellColumns = cellColumnsByCell.get(cell);

        if (cellColumns == null) {
            return null;
        }

        double width = 0;
        UnitType unit = null;
        // A cell can be mapped to multiple columnStyles when it spans several columns.
        for (int i = 0; i < cellColumns.size(); i++) {
            PropertyValue2 property = cellColumns.get(i).getProperty(PropertyKey.WIDTH);
            if (property == null) {
                return null;
            }
            MeasureValue cellMeasure = property.getMeasure();
            // The first column's unit becomes the reference unit for the sum.
            if (unit == null) {
                unit = cellMeasure.getUnit();
            }
            // All columns of a spanning cell must share one unit to be summed. For example, 10%
            // plus 20% gives 30%, while 10% plus 2em gives null.
            if (!unit.equals(cellMeasure.getUnit())) {
                // if the columns have different unit for width
                // then we do not want to use column widths
                Anchor anchor = SourceMap.getInstance().createSource(cell, 0);
                LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_COLUMN_FORMAT_WIDTH_NOT_SAME,
                        anchor.resolve(), new String[] {unit.getName(), cellMeasure.getUnit().getName()});
                return null;
            }

            width = width + cellMeasure.getAmount();
        }

        return valueFactory.createDoubleValueWithUnit(width, unit).getMeasure();
    }

    /**
     * Get the estimated width for each table cell. The width from {@code cellColumnsByCell} is
     * used first, then the width from the cell's computed style, and otherwise the entry of
     * {@code cellWidths}.
     *
     * @param cell Cell for which we want to find width
     * @return Width which can be used to percentage value of table body.
     */
    private MeasureValue getCellWidth(Container2 cell) {

        MeasureValue result = getCellWidthsByColumns(cell);

        if (result == null) {
            result = getCellWidthFromStyle(cell);
        }

        if (result == null) {
            PropertyValue2 property = cellWidths.get(cell);
            Validate.notNull(property, "Can not compute width for table cell" + cell);
            result = property.getMeasure();
        }

        Validate.notNull(result, "Width for table cell " + cell + " cannot be empty");
        return result;
    }

    /**
     * Try to get the cell width from the cell's computed style.
     * @param cell
     * @return the width, or null if the cell has no computed style or width
     */
    private MeasureValue getCellWidthFromStyle(Container2 cell) {

        PropertyValue2 propertyValueWidth = null;

        ViewSource computedStyle = cell.getStyle();

        if (computedStyle == null) {
            LOGGER.info("Computed style is null for cell container. Container::" + cell);
            return null;
        }

        PropertyValue2 computedWidth = computedStyle.getDescriptor().getProperty(PropertyKey.WIDTH);

        if (computedWidth == null) {
            LOGGER.info("Computed width cannot be null for cell container. Container::" + cell);
            return null;
        }

        PropertyValue2 convertedValue = UnitResolver.convertMeasure(computedWidth, valueFactory, false);

        if (convertedValue != null) {
            propertyValueWidth = convertedValue;
        } else {
            propertyValueWidth = computedWidth;
        }

        return propertyValueWidth.getMeasure();
    }


    private void computeSizeProperty(Container2 container, PropertyMap propertyMap, ComputedStyle computedStyle,
            MeasureValue parentSize, WritingMode writingMode, Direction direction, boolean inline) {
        Set<LogicalProperty> marginPropertiesToConsider = new HashSet<>();
        PropertyKey key = LogicalPropertyMapper.toPhysicalProperty(
                inline ? LogicalProperty.INLINE_SIZE : LogicalProperty.BLOCK_SIZE, writingMode,
                direction);

        // Compute height and width property
        MeasureValue propertyMeasure = null;
        PropertyValue2 propertyValue = propertyMap.getProperty(key);
        if (propertyValue != null) {
            propertyMeasure = propertyValue.getMeasure();
        }

        double newValue = 0;

        double oldWidth = parentSize.getAmount();

        // Fit-width containers take their inline size from the table cell width
        if (ContainerUtils.isFitWidth(container) && inline) {
            propertyMeasure = getCellWidth(container);
        }

        // Take width/height unit value and set it into ComputedStyles for width/height
        if (propertyMeasure != null) {
            if (UnitType.UNIT_PERCENT.equals(propertyMeasure.getUnit())) {
                // A percent size is relative to the parent amount. For example, 50% of a 80%
                // parent gives 40%.
                newValue = oldWidth * propertyMeasure.getAmount() / 100;
            } else {
                // Rem is resolved to another unit first, because resolveWidthInContext is then
                // handed the resolved unit.
                MeasureValue computedRemForUnits = UnitResolver.resolveRemMeasure(computedStyle, propertyMeasure, valueFactory);
                double defaultParentSize = UnitResolver.getDefaultParentSize(document.getDirectionWritingMode()) * oldWidth / 100;
                newValue = UnitResolver.resolveWidthInContext(computedRemForUnits.getAmount(),
                                                             computedRemForUnits.getUnit(), defaultParentSize,
                                                             ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                                                             false, DefaultErrorValues.ZERO_ERROR_VALUES,
                                                             document.getDirectionWritingMode()).getFirst();
            }

            PropertyValue2 boundsValue = propertyMap.getProperty(PropertyKey.SIZING_BOUNDS);
            // Unless the size covers the content bounds only, the border is removed from it
            if (boundsValue != null && !"content_bounds".equalsIgnoreCase(boundsValue.getString())) {
                if (inline) {
                    marginPropertiesToConsider.addAll(LogicalPropertySets.BORDER_WEIGHT_INLINE);
                } else {
                    marginPropertiesToConsider.addAll(LogicalPropertySets.BORDER_WEIGHT_BLOCK);
                }
            }
        } else {
            newValue = oldWidth;
            // Without a size of its own, spacing and border are removed from the parent size
            if (inline) {
                marginPropertiesToConsider.addAll(LogicalPropertySets.INLINE_SPACING);
                marginPropertiesToConsider.addAll(LogicalPropertySets.BORDER_WEIGHT_INLINE);
            } else {
                marginPropertiesToConsider.addAll(LogicalPropertySets.BLOCK_SPACING);
                marginPropertiesToConsider.addAll(LogicalPropertySets.BORDER_WEIGHT_BLOCK);
            }
        }

        for (LogicalProperty logicalProperty : marginPropertiesToConsider) {
            if (ContainerUtils.isNotInheritedProperty(tableDepth, logicalProperty)) {

                PropertyKey computeKey =
                        LogicalPropertyMapper.toPhysicalProperty(logicalProperty, writingMode,
                                direction);
                double parentOrAutoSize = computedStyle.getProperty(UnitResolver.toDimensionProperty(computeKey))
                        .getMeasure().getAmount();

                double computedDouble =
                        computePercentValue(propertyMap, computeKey, computedStyle,
                                parentOrAutoSize, DefaultErrorValues.DEFAULT_ERROR_VALUES,
                                writingMode, direction);

                // Each applicable spacing or border value is subtracted from the size. For
                // example, with a 100% parent, no own width and 5% left and right margins, the
                // result is 90%. Nothing keeps the result from going negative.
                newValue = newValue - computedDouble;
            }
        }

        computedStyle.setProperty(key, valueFactory.createDoubleValueWithUnit(newValue, UnitType.UNIT_PERCENT));
    }

    private void computeFontSize(Container2 container, PropertyMap propertyMap,
            ComputedStyle computedStyle) throws UncheckedLoggingException {
        // FONT SIZE has always to be computed
        PropertyValue2 propertyValue = propertyMap.getProperty(PropertyKey.FONT_SIZE);
        if (propertyValue != null) {
            MeasureValue propertyMeasure = propertyValue.getMeasure();
            if (UnitType.UNIT_EM.equals(propertyMeasure.getUnit())) {
                // An em font size multiplies the parent's computed size. For example, 2em under
                // 1.5em gives 3em.
                MeasureValue parentMeasure = computedStyle.getProperty(PropertyKey.FONT_SIZE)
                        .getMeasure();
                double parentSize = parentMeasure.getAmount();
                double unit = propertyMeasure.getAmount();
                PropertyValue2 computedFontSizeValue =
                        valueFactory.createDoubleValueWithUnit(parentSize * unit, parentMeasure.getUnit());
                computedStyle.setProperty(PropertyKey.FONT_SIZE, computedFontSizeValue);
            } else if (UnitType.UNIT_REM == propertyMeasure.getUnit()) {
                if (rootFontSize == null) {
                    Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                    LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_REM_USED_WITHOUT_FONT_SIZE_SPECIFIED_IN_DOCUMENT_DATA,
                            anchor.resolve(), new String[0]);
                    document.getProperties().setProperty(PropertyKey.FONT_SIZE, this.emValue);
                    rootFontSize = (MeasureValue) emValue;
                }
                double newFontSize = propertyMeasure.getAmount() * rootFontSize.getAmount();
                PropertyValue2 computedFontSizeValue =
                        valueFactory.createDoubleValueWithUnit(newFontSize, UnitType.UNIT_EM);
                // We don't have rem, so we change it to em with the resolved font size and use that
                computedStyle.setProperty(PropertyKey.FONT_SIZE, computedFontSizeValue);
            } else if (UnitType.UNIT_PERCENT == propertyMeasure.getUnit()) {
                MeasureValue parentMeasure = computedStyle.getProperty(PropertyKey.FONT_SIZE)
                        .getMeasure();
                double parentSize = parentMeasure.getAmount();
                double unit = propertyMeasure.getAmount();
                PropertyValue2 computedFontSizeValue =
                        valueFactory.createDoubleValueWithUnit(parentSize * (unit / 100), UnitType.UNIT_EM);
                computedStyle.setProperty(PropertyKey.FONT_SIZE, computedFontSizeValue);
            } else {
                Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_NON_EM_REM_FONT_SIZE_NOT_SUPPORTED,
                        anchor.resolve(), new String[0]);
                // An unsupported font size unit is overwritten in the source map. The computed
                // style keeps the parent's font size.
                propertyMap.setProperty(PropertyKey.FONT_SIZE, this.emValue);
            }
        }
    }

    /**
     * Copy color from YJStyle to ComputedStyle. If
     * {@link PropertyKey#TEXT_BACKGROUND_COLOR} is not defined then, unless {@code inline} is set,
     * {@link PropertyKey#FILL_COLOR} value will be used for
     * {@link PropertyKey#TEXT_BACKGROUND_COLOR}.
     *
     * @param propertyMap
     * @param computedStyle
     * @param inline
     */
    private void copyColors(PropertyMap propertyMap, ComputedStyle computedStyle,
            boolean inline) {
        PropertyValue2 textColorValue = propertyMap.getProperty(PropertyKey.TEXT_COLOR);
        PropertyValue2 fillColorValue = propertyMap.getProperty(PropertyKey.FILL_COLOR);
        PropertyValue2 textBackgroundColorValue =
                propertyMap.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);

        // Copy border colors
        for (PropertyKey property : borderColorProperties) {
            PropertyValue2 borderColor = propertyMap.getProperty(property);
            if (borderColor != null) {
                computedStyle.setProperty(property, borderColor);
            }
        }

        // If unvisited
        PropertyValue2 unvisitedColor =
                propertyMap.getProperty(PropertyKey.LINK_UNVISITED_STYLE);
        if (unvisitedColor != null) {
            computedStyle.setProperty(PropertyKey.LINK_UNVISITED_STYLE, unvisitedColor);
        }

        // If visited
        PropertyValue2 visitedColor =
                propertyMap.getProperty(PropertyKey.LINK_VISITED_STYLE);
        if (visitedColor != null) {
            computedStyle.setProperty(PropertyKey.LINK_VISITED_STYLE, visitedColor);
        }

        if (textColorValue != null) {
            computedStyle.setProperty(PropertyKey.TEXT_COLOR, textColorValue);
        }

        // COLOR (FILL, FOREGROUND)
        if (fillColorValue != null) {
            computedStyle.setProperty(PropertyKey.FILL_COLOR, fillColorValue);
        }

        // Without a text background color, take the inherited one when inline, else the fill color
        if (textBackgroundColorValue == null) {
            // When inline, the inherited background is kept. Otherwise the fill color is used,
            // which is the inherited one when the style sets none.
            textBackgroundColorValue =
                    inline ? computedStyle.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR)
                            : computedStyle.getProperty(PropertyKey.FILL_COLOR);
        }

        computedStyle.setProperty(PropertyKey.TEXT_BACKGROUND_COLOR, textBackgroundColorValue);
    }

    private void copyTextShadows(PropertyMap propertyMap, ComputedStyle computedStyle) {
        PropertyValue2 textShadowsValue = propertyMap.getProperty(PropertyKey.TEXT_SHADOWS);
        if (textShadowsValue != null) {
            computedStyle.setProperty(PropertyKey.TEXT_SHADOWS, textShadowsValue);
        }
    }

    private void copyProperty(PropertyMap propertyMap, ComputedStyle computedStyle,
            PropertyKey key) {
        PropertyValue2 value = propertyMap.getProperty(key);
        // Blank or missing values are not copied, so the inherited font value stays.
        if (StringUtils.isNotBlank(PropertyUtils.getStringValueOf(value))) {
            computedStyle.setProperty(key, value);
        }
    }


    private void computeLineHeight(Container2 container, PropertyMap propertyMap,
            ComputedStyle computedStyle)
            throws UncheckedLoggingException {
        PropertyKey key = PropertyKey.LINE_HEIGHT;
        PropertyValue2 propertyValue = propertyMap.getProperty(key);
        if (propertyValue != null) {
            MeasureValue propertyMeasure = propertyValue.getMeasure();
            UnitType currentUnit = propertyMeasure.getUnit();
            if (UnitType.UNIT_EM.equals(currentUnit)) {
                computedStyle.setProperty(PropertyKey.LINE_HEIGHT, propertyValue);
            } else if (UnitType.UNIT_LINE_HEIGHT.equals(currentUnit)) {
                if (rootLineHeight == null) {
                    LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_LH_USED_WITHOUT_LINE_HEIGHT_SPECIFIED_IN_DOCUMENT_DATA);
                    document.getProperties().setProperty(PropertyKey.LINE_HEIGHT, this.defaultLineHeightValue);
                    rootLineHeight = (MeasureValue) defaultLineHeightValue;
                }
                double newLineHeight = propertyMeasure.getAmount() * rootLineHeight.getAmount();
                PropertyValue2 computedLineHeightValue =
                        valueFactory.createDoubleValueWithUnit(newLineHeight, UnitType.UNIT_EM);
                // The line height unit is changed to em with the resolved line height
                computedStyle.setProperty(PropertyKey.LINE_HEIGHT, computedLineHeightValue);
            } else if (UnitType.UNIT_REM.equals(currentUnit)) {
                if (rootFontSize == null) {
                    Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                    LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_REM_USED_WITHOUT_FONT_SIZE_SPECIFIED_IN_DOCUMENT_DATA,
                            anchor.resolve(), new String[0]);
                    document.getProperties().setProperty(PropertyKey.FONT_SIZE, this.emValue);
                    rootFontSize = (MeasureValue) emValue;
                }
                double newLineHeight = propertyMeasure.getAmount() * rootFontSize.getAmount();
                PropertyValue2 computedLineHeightValue =
                        valueFactory.createDoubleValueWithUnit(newLineHeight, UnitType.UNIT_EM);
                // The rem unit is changed to em with the resolved root font size
                computedStyle.setProperty(PropertyKey.LINE_HEIGHT, computedLineHeightValue);
            } else if (UnitType.UNIT_PERCENT.equals(currentUnit)) {
                // The computed value of the property is the percentage multiplied by the element's
                // computed font size.
                double newLineHeight = (propertyMeasure.getAmount()/100);
                PropertyValue2 computedLineHeightValue =
                        valueFactory.createDoubleValueWithUnit(newLineHeight, UnitType.UNIT_EM);
                computedStyle.setProperty(PropertyKey.LINE_HEIGHT, computedLineHeightValue);
            } else if (UnitType.UNIT_PIXEL.equals(currentUnit) || UnitType.UNIT_POINT.equals(currentUnit)) {
                // emulated based on 16px to be em
                // The line-height value is converted to em based on the *computed* font-size
                PropertyValue2 fontSize = computedStyle.getProperty(PropertyKey.FONT_SIZE);
                // 16 px per em is assumed, and the line height is divided by the font size so it
                // stays relative to it. For example, 24px at 1.5em gives 24 / 16 / 1.5 = 1em, and
                // 18pt becomes 24px first.
                if (fontSize != null && fontSize.getMeasure().getAmount() > 0) {
                    double fontSizeValue = fontSize.getMeasure().getAmount();
                    double newLineHeight = (propertyMeasure.getAmount());
                    if (UnitType.UNIT_POINT.equals(currentUnit)) {
                        // px/pt = 4/3
                        newLineHeight = newLineHeight * (4.0 / 3.0);
                    }
                    PropertyValue2 computedLineHeightValue =
                            valueFactory.createDoubleValueWithUnit(
                                    (newLineHeight / 16 / fontSizeValue), UnitType.UNIT_EM);
                    computedStyle.setProperty(PropertyKey.LINE_HEIGHT, computedLineHeightValue);
                } else {
                    // Without a usable font size, fall back to the default line height
                    computedStyle.setProperty(PropertyKey.LINE_HEIGHT, this.defaultLineHeightValue);
                }
            } else {
                // Set to default for any unit that we don't know how to handle
                LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_NON_EM_LH_LINE_HEIGHT_NOT_SUPPORTED);
                // An unsupported unit is replaced in the source style map, not in the computed
                // style, which keeps the inherited line height.
                propertyMap.setProperty(PropertyKey.LINE_HEIGHT, this.defaultLineHeightValue);
            }
        }
    }


    /**
     * Compute container styles for style events. The style events of the container are
     * processed in order; each event's style is applied on top of the style of the closest
     * enclosing event still open at its offset, or the container's style.
     *
     * @param container Current container for which we intend to compute styles of all of its events.
     */
    private void computeStyleEvents(Container2 container) throws UncheckedLoggingException {
        // Check for empty/null YJStyle events
        Validate.notNull(container, "Can not compute computed style for style events");
        Stack<Integer> lenStack = new Stack<>();
        Stack<ComputedStyle> contentStylesHolder = new Stack<>();
        // The container's own style is the base for the outermost events.
        contentStylesHolder.push(currentStyle);

        List<ViewState> viewStates = ContainerUtils.getContentRuns(container);
        // If there are no events then return
        if (viewStates == null) {
            return;
        }

        for (ViewState viewState : viewStates) {
            int currentOffset = viewState.getOffset();

            // Drop enclosing events that started before the current offset.
            while (!lenStack.empty()) {
                int curLen = lenStack.peek();
                if (curLen < currentOffset) {
                    lenStack.pop();
                    contentStylesHolder.pop();
                } else {
                    break;
                }
            }
            assert !contentStylesHolder.empty();

            ViewSource styleEvent = viewState.getSource();
            if (styleEvent == null) {
                LOGGER.info("Style event with out style encountered. skipping this event");
                continue;
            }

            ComputedStyle parentComputedStyle = contentStylesHolder.peek();
            boolean useLineheightFromParentFontSize = false;
            // When the base is an enclosing event's style rather than the container's, the flag
            // makes copyColors keep the inherited text background color instead of taking the fill
            // color, so a nested event does not lose the background set by the event around it.
            if (!parentComputedStyle.equals(currentStyle)) {
                useLineheightFromParentFontSize = true;
            }

            // The copy starts from the enclosing style, so properties the event does not set keep
            // the enclosing values. The stack then holds it as the base for events that follow at
            // the same offset.
            ComputedStyle computedStyleForEvent = ComputedStyle.copy(parentComputedStyle, parentComputedStyle);

            applyStyle(container, styleEvent, computedStyleForEvent,
                    useLineheightFromParentFontSize);

            contentStylesHolder.push(computedStyleForEvent);
            lenStack.push(viewState.getOffset());

            styleEventStyles.put(viewState, computedStyleForEvent);
        }
    }

    /**
     * Compute the first line style for the current container and store the computed style.
     * If the container has no first line style then this function will do nothing.
     *
     * @param container
     */
    private void computeFirstLineStyle(Container2 container) {
        Validate.notNull(container, "Can not compute computed first line style");
        ViewSource firstLineStyle =
                ContainerUtils.getFirstLineStyle(container);

        if (firstLineStyle == null) {
            return;
        }

        ComputedStyle firstLineComputedStyle =
                ComputedStyle.copy(currentStyle, currentStyle);
        // we will have to apply style on top of currentStyle object; That is reason we sent
        // 'currentStyle' twice.
        applyStyle(container, firstLineStyle, firstLineComputedStyle, false);
        firstLineStyles.put(container, firstLineComputedStyle);
    }

    /**
     * Wraps computed styles into a single read-only view interface.
     *
     * @return Instance of computed style wrapped inside a read-only view
     */
    public StyleView getComputedStyles() {
        return new ReadOnlyStyleView(containerStyles, styleEventStyles, firstLineStyles);
    }

    @Deprecated
    protected ComputedStyle getCurrentStyle() {
        return currentStyle;
    }

    protected ComputedStyle getContainerStyle(Container2 container) {
        return containerStyles.get(container);
    }

    protected ComputedStyle getEventStyle(ViewState viewState) {
        return styleEventStyles.get(viewState);
    }

    /**
     * Replaces a style event with another one. This only replaces the entry in the map, not the data of the event itself.
     * If no old style event is found in the map, no action will be performed.
     *
     * @param oldStyleEvent
     * @param newStyleEvent
     */
    public void replaceStyleEvent(@NonNull ViewState oldStyleEvent, @NonNull ViewState newStyleEvent) {
        ComputedStyle oldEventStyle = styleEventStyles.get(oldStyleEvent);

        if (oldEventStyle == null) {
            return;
        }

        // The new key is added before the old one is removed. If both keys are the same, the entry
        // is removed entirely.
        styleEventStyles.put(newStyleEvent, oldEventStyle);
        styleEventStyles.remove(oldStyleEvent);
    }

    public void logStyles() {
        Set<Map.Entry<ContentItem, ComputedStyle>> entrySet1 = containerStyles.entrySet();
        for (Map.Entry<ContentItem, ComputedStyle> entry : entrySet1) {
            LOGGER.info("[container style]" + entry.toString());
        }
        Set<Map.Entry<ViewState, ComputedStyle>> entrySet2 = styleEventStyles.entrySet();
        for (Map.Entry<ViewState, ComputedStyle> entry : entrySet2) {
            LOGGER.info("[event style]" + entry.toString());
        }

    }

    private ViewSource getContainerStyleSource(Container2 container)
            throws UncheckedLoggingException {
        Validate.notNull(container, "Current continaer can not null when computing style");

        ViewSource yjStyle = container.getStyleSheet();
        if (yjStyle == null) {
            return null;
        }

        return yjStyle;
    }

    public HashMap<ContentItem, ComputedStyle> getContainerStyles() {
        return containerStyles;
    }

    private String describeCacheSizes() {
            return "" + firstLineStyles.size() + ", " + containerStyles.size() + ", " + styleEventStyles.size();
    }

    @Override
    public boolean canVisitSection(ReadingOrder readingOrder) {
        logger.log(MessageCode.YJRCCOMMONUTILS_COMPUTEDSTYLE_CACHE_SIZE, getClass().getSimpleName(), describeCacheSizes());
        return super.canVisitSection(readingOrder);
    }

}

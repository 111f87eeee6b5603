package com.amazon.yj.i.f.a.listindent;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.error.LogShortcuts;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.math.UnitResolver;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.Validate;

/**
 * Moves padding-inline-start of a list container to its children: list items get a list indent in em, other children
 * get the padding added to their own padding.
 */
public class ListIndentNormalizer extends UnitNormalizer {

    // Base size in pixels used when converting percentages to em.
    private static final double DEFAULT_FONT_SIZE_PX = 40;
    private static final double SCALE_FACTOR = 2;
    private static final double MAX_INDENT_EM = 5;
    // Minimum indent in em.
    private static final double MIN_INDENT_EM = 0.5;

    private static final String NONE_STYLE = "none";

    // Factor converting a percentage-derived width into em
    private static final double PX_TO_EM_RATIO =
        SCALE_FACTOR
        // divided by the base size resolved to relative units
        / UnitResolver.resolveWidthWithMap(DEFAULT_FONT_SIZE_PX, UnitType.UNIT_PIXEL, null,
            ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(), false, DefaultErrorValues.ZERO_ERROR_VALUES).getFirst();

    public ListIndentNormalizer(DocumentModel document, StyleCacheManager styleCache, StyleMetrics metrics, UnitNormalizerConfig config) {
        super(document, styleCache, metrics, config);
    }

    /**
     * This check if the container has padding-inline-start with a valid measure.
     * 
     * @param container The container to examine.
     * @return True if container has paddingLeft valid.
     */
    private boolean hasListIndentPadding(Container2 container) {
        if (container.getChildCount() < 1) {
            return false;
        }

        ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet == null) {
            return false;
        }
        PropertyValue2 paddingLeftProp =
            styleSheet.getDescriptor().getProperty(
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, this.writingMode,
                    this.direction));

        // only deal with valid measure.
        if (paddingLeftProp == null || paddingLeftProp.getMeasure() == null) {
            return false;
        }
        if (!isUnitSupported(paddingLeftProp, this.writingMode)) {
            Anchor source = SourceMap.getInstance().createSource(container, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_MARGIN_PADDING_USED_WITH_UNSUPPORTED_UNIT,
                source.resolve());
            return false;
        }
        return true;
    }

    /**
     * The purpose of this method is to compute paddingLeft for container's children which is not ListItem.
     * 
     * @param container - container whose paddingLeft is to be computed
     * @param nestingIndent - PropertyValue2 that saved changed paddingLeft of its parent container
     * @param factory - ValueFactory
     * @param styleProperty - Which style property should it calculate, e.g. text-indent, padding-left
     * @param listItem - The list item container
     * @param currentDocumentModel - Current document model
     * @return PropertyValue2
     */
    private static PropertyValue2 computeChildIndent(Container2 container, PropertyValue2 nestingIndent,
                                                                 ValueFactory factory, PropertyKey styleProperty, Container2 listItem, DocumentModel currentDocumentModel) {
        if (container.getStyleSheet() == null) {
            return nestingIndent;
        }
        PropertyValue2 nestedProp = container.getStyleSheet().getDescriptor().getProperty(styleProperty);

        if (nestedProp == null || nestedProp.getMeasure() == null) {
            return nestingIndent;
        }

        WritingMode wMode = ContainerUtils.getWritingMode(listItem, currentDocumentModel);

        if (!isUnitSupported(nestingIndent, wMode)) {
            Anchor source = SourceMap.getInstance().createSource(listItem, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_MARGIN_PADDING_USED_WITH_UNSUPPORTED_UNIT,
                source.resolve());
            return nestingIndent;
        }

        // Only a list item whose inline size is unset or 100% is handled.
        boolean hasExpectedStyle = hasFullWidthInline(listItem, factory, currentDocumentModel);

        PropertyValue2 newIndent;
        if (hasExpectedStyle) {
            newIndent =
                factory.createDoubleValueWithUnit(nestedProp.getMeasure().getValue() + nestingIndent.getMeasure().getValue(),
                    nestingIndent.getMeasure().getUnit());
        } else {
            Anchor source = SourceMap.getInstance().createSource(listItem, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_MARGIN_PADDING_USED_WITH_UNSUPPORTED_UNIT,
                source.resolve());
            newIndent = nestingIndent;
        }
        return newIndent;
    }

    /**
     * This method checks whether the passed container has an already set inline-size or width of 100%.
     * 
     * @param container - The container
     * @param factory - ValueFactory
     * @param currentDM - The current document model
     * @return true if the container has no style, no inline size, or an inline size of 100%
     */

    private static boolean hasFullWidthInline(Container2 container, ValueFactory factory, DocumentModel currentDM) {
        if (container.getStyleSheet() == null) {
            return true;
        }

        WritingMode wMode = ContainerUtils.getWritingMode(container, currentDM);
        Direction dir = ContainerUtils.getDirection(container, currentDM);

        PropertyKey styleSizeProperty =
            LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, wMode, dir);

        PropertyValue2 width = container.getStyleSheet().getDescriptor().getProperty(styleSizeProperty);

        if (width != null
            && !(width.getMeasure().getUnit().equals(UnitType.UNIT_PERCENT) && width.getMeasure().getValue() == 100L)) {
            return false;
        }
        return true;
    }

    /**
     * Compute indent of margin-inline-start or padding-inline-start to em
     * 
     * @param property - style property
     * @param indent - current indent
     * @param marginInlineStart - margin-inline-start
     * @param container - list container to be computed
     * @param computedStyle - Current container computed style
     * @return double - the indent in em
     */
    private double computeIndent(PropertyKey property, PropertyValue2 indent, double marginInlineStart, Container2 container, ComputedStyle computedStyle) {
        if (!isUnitSupported(indent, this.writingMode)) {
            Anchor source = SourceMap.getInstance().createSource(container, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_MARGIN_PADDING_USED_WITH_UNSUPPORTED_UNIT,
                source.resolve());
            indent = valueFactory.createLongValueWithUnit(100, UnitType.UNIT_PERCENT);
        }
        double containerWidth =
            computedStyle.getParent().getProperty(UnitResolver.toDimensionProperty(property)).getMeasure().getValue();
        double indentValue = indent.getMeasure().getValue();
        if (UnitType.UNIT_PERCENT.equals(indent.getMeasure().getUnit())) {
            double percent = indent.getMeasure().getValue();
            if (containerWidth > 0) {
                indentValue = containerWidth * percent / 100;
            } else {
                indentValue = percent;
            }
            indentValue *= PX_TO_EM_RATIO;

            // Round to three decimal places
            BigDecimal bigDecimal = new BigDecimal(indentValue);
            bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_UP);
            indentValue = bigDecimal.doubleValue();
        }

        if (indentValue < MIN_INDENT_EM) {
            // no need to add minimum indent, if the container has a margin
            if (marginInlineStart > 0) {
                return indentValue;
            }
            PropertyValue2 paddingLeftP = null;

            // or if its parent container has padding
            if (container.getParent() != null
                    && container.getParent().getStyleSheet() != null) {
                PropertyKey paddingLeft =
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, this.writingMode,
                        this.direction);

                paddingLeftP = container.getParent().getStyleSheet().getDescriptor().getProperty(paddingLeft);
            }

            if (paddingLeftP != null && paddingLeftP.getMeasure().getValue() > 0) {
                return indentValue;
            }

            // if list-style contains none, no need to add minimum indent.
            if (container.getDebugInfo().getProperty(PropertyKey.LIST_STYLE) != null
                && container.getDebugInfo().getProperty(PropertyKey.LIST_STYLE).getString()
                    .equalsIgnoreCase(NONE_STYLE)) {
                return indentValue;
            }

            // if all children are markerless or indented, no need to add minimum indent.
            if (hasOnlyMarkerlessChildren(container)) {
                return indentValue;
            }
            return MIN_INDENT_EM;
        } else if (indentValue > MAX_INDENT_EM) {
            return MAX_INDENT_EM;
        } else {
            return indentValue;
        }
    }

    /**
     * If all children don't have either markerless list style or 0 indentation, then it is markered list.
     * 
     * @param parent Parent container.
     * @return true if all children are either markerless or indented.
     */
    private boolean hasOnlyMarkerlessChildren(Container2 parent) {
        if (parent != null && parent.getChildren2() != null) {
            for (Container2 child : parent.getChildren2()) {
                if (!hasMarkerlessOrIndented(child) && !hasNoneListStyle(child)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Computes if list-style contains none value.
     * 
     * @param container - list item's container.
     * @return - true if list style is set to none.
     */
    private boolean hasNoneListStyle(Container2 container) {
        PropertyMap debugInfo = container.getDebugInfo();
        if (debugInfo == null) {
            return false;
        }

        if (debugInfo.getProperty(PropertyKey.LIST_STYLE) != null
            && debugInfo.getProperty(PropertyKey.LIST_STYLE).getString().equalsIgnoreCase(NONE_STYLE)) {
            return true;
        }
        return false;
    }

    /**
     * Computes if child is markerless, by checking list-style_none and/or explicitly indented (>0 margin-inline-start).
     * 
     * @param container - child node.
     * @return - true if markerless or explicitly indented child in list, false otherwise.
     */
    private boolean hasMarkerlessOrIndented(Container2 container) {
        ViewSource styleSheet = container.getStyleSheet();

        if (styleSheet == null) {
            return false;
        }
        PropertyMap pMap = styleSheet.getDescriptor();

        if (pMap.getProperty(PropertyKey.LIST_STYLE) != null
            && pMap.getProperty(PropertyKey.LIST_STYLE).getString().equalsIgnoreCase(NONE_STYLE)) {
            return true;
        }
        PropertyKey key =
            LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, this.writingMode,
                this.direction);

        PropertyValue2 marginInlineStart = styleSheet.getDescriptor().getProperty(key);
        if (marginInlineStart != null && marginInlineStart.getMeasure().getValue() > 0) {
            return true;
        }

        return false;
    }

    /**
     * normalize and optimise padding-left of a list container
     * 
     * @param container Container2 to check whether there is normalized padding-left
     * @param computedStyle - Current container compute style
     */
    @Override
    public void normalizeContainer(Container2 container, ComputedStyle computedStyle) {
        Validate.notNull(computedStyle, "computedStyle should not be null");

        if (!hasListIndentPadding(container)) {
            return;
        }

        PropertyKey propertyKey =
            LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, this.writingMode,
                this.direction);

        ValueFactory factory = document.getValueFactory();

        PropertyValue2 paddingInlineStart = container.getStyleSheet().getDescriptor().getProperty(propertyKey);

        double marginInlineStart = 0;
        PropertyValue2 margin =
            computedStyle.getProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START,
                this.writingMode, this.direction));
        if (margin != null) {
            marginInlineStart = margin.getMeasure().getValue();
        }

        PropertyKey listIndentKey = PropertyKey.LIST_INDENT;
        double listIndent = computeIndent(propertyKey, paddingInlineStart, marginInlineStart, container, computedStyle);
        PropertyValue2 indentValue =
            factory.createDoubleValueWithUnit(listIndent, UnitType.UNIT_EM);
        for (Container2 child : container.getChildren2()) {
            if (!ElementType2.LIST_ITEM.equals(child.getContainerType())) {
                PropertyValue2 newIndent =
                    computeChildIndent(child, paddingInlineStart, factory, propertyKey, container, document);
                ViewSource createStyleNamed = cloneForListIndent(child.getStyleSheet());
                createStyleNamed.getDescriptor().setProperty(propertyKey, newIndent);
                child.setStyleSheet(styleCacheManager.getCachedStyle(createStyleNamed));
            } else {
                child.getDebugInfo().setProperty(listIndentKey, indentValue);
            }
        }
        container.getStyleSheet().getDescriptor().removeProperty(propertyKey);
    }

    /*
     * Creates a clone of the style under a new cache key.
     */
    private ViewSource cloneForListIndent(ViewSource originalStyle) {
        StyleCacheKey cacheKey = new StyleCacheKey();
        if (originalStyle == null || StyleCacheKey.parse(originalStyle.getName()) == null) {
            cacheKey =
                new StyleCacheKey(StyleKind.PARA, "paddingleft-listindent-clone", IdGenerator.generateId());
        } else {
            cacheKey.setFontFamily(IdGenerator.generateId());
        }
        return YjStyleUtils.createStyleNamed(cacheKey.toString(), originalStyle, document);
    }

    /**
     * Check if the given property value is supported for the given writing mode
     *
     * @param value the PropertyValue2 to check
     * @param currentWritingMode the writing mode to check against
     * @return true if the measure value and the unit are supported, false otherwise
     */
    private static boolean isUnitSupported(PropertyValue2 value, WritingMode currentWritingMode) {
        if (currentWritingMode == WritingMode.HORIZONTAL_TB) {
            if (UnitType.UNIT_PERCENT.equals(value.getMeasure().getUnit())) {
                return true;
            }
        } else if (currentWritingMode == WritingMode.VERTICAL_RL) {
            UnitType unit = value.getMeasure().getUnit();
            if (unit == UnitType.UNIT_EM || unit == UnitType.UNIT_PERCENT || unit == UnitType.UNIT_REM) {
                return true;
            }
        }
        // If not HORIZONTAL_TB or VERTICAL_RL, we are not able to determine.
        return false;
    }
}

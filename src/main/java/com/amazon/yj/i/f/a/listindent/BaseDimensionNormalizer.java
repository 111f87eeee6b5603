/*
 * Normalizes width and height styling on tables and other containers so that sizes follow the
 * inline direction of the current writing mode. normalizeContainer is the entry point. It resolves
 * the physical inline size, min and max keys from writingMode and direction, then rewrites each
 * table column's inline size as a percent of the table's inline size. It also strips a
 * writing-mode dependent set of dimension keys from a copy of the container's style and from the
 * columns. Table sections, rows and cells get styles with every width and height key removed, and
 * their content lists may gain a 100 percent max inline size. Each rewritten style is passed
 * through the style cache before it is assigned back to its container.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.anchor.Anchor;
import com.amazon.book.model.ContentRef;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public abstract class BaseDimensionNormalizer extends UnitNormalizer {

    /**
     * Amount that stands for a full 100 percent; used as the multiplier when converting pixels to
     * percent, as the cap for inline sizes, and as the value written for max and min caps.
     */
    private static final double percentBase = 100;

    /**
     * Physical keys for the inline size, max and min; they stay null until normalizeContainer
     * resolves them, so every private helper that reads them depends on that call having run
     * first.
     */
    protected PropertyKey inlineSize = null;
    protected PropertyKey inlineMaxSize = null;
    protected PropertyKey inlineMinSize = null;

    /**
     * All six width and height keys regardless of writing mode; applyNewStyle strips every one of
     * them from table section, row and cell styles.
     */
    private static final Set<PropertyKey> fixedDimensionProperties = new HashSet<>();
    static {
        fixedDimensionProperties.add(PropertyKey.HEIGHT);
        fixedDimensionProperties.add(PropertyKey.MIN_HEIGHT);
        fixedDimensionProperties.add(PropertyKey.MAX_HEIGHT);
        fixedDimensionProperties.add(PropertyKey.WIDTH);
        fixedDimensionProperties.add(PropertyKey.MIN_WIDTH);
        fixedDimensionProperties.add(PropertyKey.MAX_WIDTH);
    }

    /**
     * Keys removed from the container's own style and from every column descriptor; rebuilt by
     * each normalizeContainer call before normalizeTableColumns reads it.
     */
    private Set<PropertyKey> dimensionProperties;

    public BaseDimensionNormalizer(final DocumentModel docModel, final StyleCacheManager styleCacheManager,
            final StyleMetrics metrics, final UnitNormalizerConfig config) {
        super(docModel, styleCacheManager, metrics, config);
    }

    /**
     * Both max keys are always included; horizontal top-to-bottom also drops height and min
     * height, while any other writing mode drops width and min width instead.
     */
    private HashSet<PropertyKey> getDimensionProperties() {
        final HashSet<PropertyKey> keysSet = new HashSet<>();
        if (writingMode.equals(WritingMode.HORIZONTAL_TB)) {
            keysSet.add(PropertyKey.HEIGHT);
            keysSet.add(PropertyKey.MIN_HEIGHT);
        } else {
            keysSet.add(PropertyKey.WIDTH);
            keysSet.add(PropertyKey.MIN_WIDTH);
        }
        keysSet.add(PropertyKey.MAX_HEIGHT);
        keysSet.add(PropertyKey.MAX_WIDTH);
        return keysSet;
    }

    /**
     * Translate the column width to percent
     * @param containerWidth the width of container
     * @return PropertyValue2
     */
    private PropertyValue2 toPercentValue(final PropertyMap descriptor, final MeasureValue containerWidth) {
        // Assumes the descriptor holds the inline size, which the caller checks first. A percent
        // value is returned unchanged; any other non-pixel unit is logged but its amount is still
        // divided as if it were pixels.
        final PropertyValue2 colWidthProperty = descriptor.getProperty(inlineSize);
        MeasureValue colWidthMeasure = colWidthProperty.getMeasure();
        if (colWidthMeasure.getUnit() == UnitType.UNIT_PERCENT) {
            return colWidthProperty;
        }
        if (!(colWidthMeasure.getUnit().equals(UnitType.UNIT_PIXEL))) {
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_TABLE_COLUMN_UNIT_NOT_IN_PIXEL);
        }
        Validate.isTrue(containerWidth.getUnit() == UnitType.UNIT_PIXEL);
        // For example, a 150 px column in a 600 px table gives 150 * 100 / 600 = 25 percent.
        double colWidthPercent = colWidthMeasure.getAmount() * percentBase / containerWidth.getAmount();
        return valueFactory.createMeasure(colWidthPercent, UnitType.UNIT_PERCENT);
    }

    private void normalizeTableColumns(final ItemHolder table) {
        // Returns without change when the table, its style, items, descriptor or inline size is
        // missing, since the table's inline size is the reference for every column.
        if (null == table || null == table.getStyle() || null == table.getItems() || null == table.getStyle().getDescriptor()
                || null == table.getStyle().getDescriptor().getProperty(inlineSize)) {
            return;
        }
        final List<ContentRef> columns = table.getItems();
        final MeasureValue containerWidth = table.getStyle().getDescriptor().getProperty(inlineSize).getMeasure();
        for (final ContentRef column : columns) {
            final PropertyMap descriptor = column.getResource();
            if (descriptor.hasProperty(inlineSize)) {
                final PropertyValue2 value = toPercentValue(descriptor, containerWidth);
                descriptor.setProperty(inlineSize, value);
            }
            // Runs for each column whether or not it had an inline size, so every column
            // descriptor loses the keys from getDimensionProperties.
            for (final PropertyKey propertyKey : this.dimensionProperties) {
                descriptor.removeProperty(propertyKey);
            }
        }
    }

    private void normalizeContentList(final Container2 container) {
        // Only content-list containers with at least one child are processed; anything else is
        // left untouched.
        if (!container.getContainerId().equals(ContentKind.CONTENT_LIST)|| container.getChildCount() == 0) {
            // Nothing to do
            return;
        }
        for (final Container2 content : container.getChildren()) {
            ViewSource contentStyle = content.getStyleSheet();
            if (contentStyle == null) {
                continue;
            }
            String styleName = "newStyle_" + IdGenerator.generateId();
            // Builds a freshly named style from the child's sheet. It is assigned to the child
            // only when needsFontSizeAdjust has just added a max size to it; otherwise it is
            // discarded.
            final ViewSource updatedStyle = YjStyleUtils.createStyleNamed(styleName, contentStyle, document);
            if (needsFontSizeAdjust(updatedStyle)) {
                ViewSource computedStyle = this.styleCacheManager.getCachedStyle(updatedStyle);
                content.setStyleSheet(computedStyle);
            }
        }
    }

    private void normalizeTable(final ItemHolder table) {
        // Every direct child has its fixed dimensions stripped. Only header, body and footer
        // children are descended into, reaching their rows and each row's cells, and each cell is
        // also checked as a content list.
        for (final Container2 tableContentNode : table.getChildren()) {
            final ElementType2 nodeType = tableContentNode.getContainerType();

            applyNewStyle(tableContentNode);

            if (nodeType == ElementType2.TABLE_HEADER || nodeType == ElementType2.TABLE_BODY || nodeType == ElementType2.TABLE_FOOTER) {
                for (final Container2 tableRow : tableContentNode.getChildren()) {
                    applyNewStyle(tableRow);

                    for (final Container2 tableCell : tableRow.getChildren()) {
                        applyNewStyle(tableCell);
                        normalizeContentList(tableCell);
                    }
                }
            }
        }
    }

    private void applyNewStyle(final Container2 container) {
        final ViewSource oldStyle = container.getStyleSheet();
        if (oldStyle != null) {
            String styleName = "newStyle_" + IdGenerator.generateId();
            // Excludes the full fixed set rather than the writing-mode dependent set, so table
            // parts lose width and height in either orientation.
            final ViewSource updatedStyle = YjStyleUtils.createStyleNamedExcluding(styleName, oldStyle, document, fixedDimensionProperties);
            final ViewSource computedStyle = this.styleCacheManager.getCachedStyle(updatedStyle);
            container.setStyleSheet(computedStyle);
        }
    }

    /**
     * Returns true only after writing a 100 percent max inline size into the style. It leaves the
     * style alone when it already has a max, has no inline size, or has a percent inline size of
     * at most 100. For example, 120% or any non-percent width gets the max, while 80% or 100% does
     * not.
     */
    private boolean needsFontSizeAdjust(final ViewSource style) {
        final PropertyMap styleDescriptor = style.getDescriptor();
        if (styleDescriptor.hasProperty(inlineMaxSize)) {
            return false;
        }

        if (!styleDescriptor.hasProperty(inlineSize)) {
            return false;
        }

        MeasureValue inlineSizeVal = styleDescriptor.getProperty(inlineSize).getMeasure();
        if (inlineSizeVal.getUnit().equals(UnitType.UNIT_PERCENT) && inlineSizeVal.getAmount() <= percentBase) {
            return false;
        }

        style.getDescriptor().setProperty(inlineMaxSize, valueFactory.createMeasure(percentBase, UnitType.UNIT_PERCENT));
        return true;
    }

    /**
     * Passes the min inline size key and the given value's measure to normalizePercent, with the
     * default error values as fallback.
     */
    private void applyMinSize(final ComputedStyle currentStyle, final ViewSource style, final PropertyValue2 inlineSizeVal) {
        normalizePercent(style, inlineMinSize, inlineSizeVal.getMeasure(), currentStyle, DefaultErrorValues.DEFAULT_ERROR_VALUES);
    }

    @Override
    public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) {
        Validate.notNull(container, "container should not be null");
        Validate.notNull(computedStyle, "computedStyle should not be null");

        // Resolved on every call from the current writingMode and direction, before any helper
        // that reads these fields runs.
        inlineSize = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction);
        inlineMinSize = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_MIN_SIZE, writingMode, direction);
        inlineMaxSize = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_MAX_SIZE, writingMode, direction);

        this.dimensionProperties = getDimensionProperties();
        // Column widths are rewritten before the container's own style is copied, using the
        // table's inline size as the reference. The container must be an ItemHolder for this cast
        // and the later one.
        normalizeTableColumns((ItemHolder)container);
        final ViewSource oldStyle = container.getStyleSheet();
        if (oldStyle == null) {
            return;
        }

        // Style built without the dimension keys; all later reads and writes use it, and the
        // container receives it, through the cache, at one of the two exits below.
        final ViewSource updatedStyle = YjStyleUtils.createStyleWithDefaultNameExcluding(oldStyle, document, dimensionProperties);
        final PropertyMap updatedMap = updatedStyle.getDescriptor();

        // Table parts are restyled whether or not the container itself has an inline size.
        normalizeTable((ItemHolder)container);

        final PropertyValue2 oldMinSize = updatedMap.getProperty(inlineMinSize);
        // Without an inline size, an existing min size is normalized against its own value and the
        // style is stored without further change.
        if (!(updatedMap.hasProperty(inlineSize))) {
            if (oldMinSize != null) {
                applyMinSize(computedStyle, updatedStyle, oldMinSize);
            }
            final ViewSource computedStyle1 = this.styleCacheManager.getCachedStyle(updatedStyle);
            container.setStyleSheet(computedStyle1);
            return;
        }

        PropertyValue2 inlineSizeVal = updatedMap.getProperty(inlineSize);
        MeasureValue inlinSizeMeasure = inlineSizeVal.getMeasure();
        double amount = inlinSizeMeasure.getAmount();
        UnitType unit = inlinSizeMeasure.getUnit();
        // a percentage inline size without a min size also becomes the min size, capped at 100%
        if (unit == UnitType.UNIT_PERCENT && oldMinSize == null) {
            // For example, 150% with no min sets a min of 100%, while 60% sets the min to the same
            // 60% value.
            if (amount > percentBase) {
                updatedMap.setProperty(inlineMinSize, valueFactory.createMeasure(percentBase, UnitType.UNIT_PERCENT));
            } else {
                updatedMap.setProperty(inlineMinSize, inlineSizeVal);
            }
        }

        // Anything other than exactly 100 percent, such as 50% or 300 px, is converted through
        // normalizeEm with a source anchor for error messages. The container's metadata is then
        // flagged as having its dimension updated based on font size.
        if (unit != UnitType.UNIT_PERCENT || amount != percentBase) {
            final Anchor anchor = SourceMap.getInstance().createSource(container);
            normalizeEm(updatedStyle, inlineSize, inlineSizeVal.getMeasure(), computedStyle,
                    MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, anchor.resolve());
            container.getMetadata().setProperty("isDimensionUpdatedBasedOnFontSize", new BooleanValue(true));
        }

        // Only a min size that came from the original style is renormalized against the inline
        // size; a min size added above for percentages is not, because oldMinSize was null.
        if (oldMinSize != null) {
            applyMinSize(computedStyle, updatedStyle, inlineSizeVal);
        }

        final ViewSource computedStyle1 = this.styleCacheManager.getCachedStyle(updatedStyle);
        container.setStyleSheet(computedStyle1);
    }
}

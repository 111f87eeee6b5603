/*
 * Sums the percentage inline spacing of a container (start and end margins and paddings plus text
 * indent) and logs a warning when the total reaches 100 or more. For each visited layout, text,
 * label, link, group or table container, accumulateSpacing first rebuilds the running total from
 * the computed style looked up in the map given to the constructor. checkExcessiveSpacing then
 * reads that total. The two share the inlinePercent field, so they must run in that order for the
 * same container. Containers whose block is empty deep down are never reported, and DOC and DOCX
 * sources get their own message code.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.anchor.Anchor;
import com.amazon.book.model.ContentItem;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.logging.DocumentFormat;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.processing.StyleProcessorBase;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.PropertySet;

import java.util.Map;
import java.util.Set;

/**
 * Validator class to detect containers with excessive inline spacing.  Any inline space level of >= 100% is considered excessive.
 * 
 * Relevant properties include:
 *      MARGIN_INLINE_START
 *      MARGIN_INLINE_END
 *      PADDING_INLINE_START
 *      PADDING_INLINE_END
 *      TEXT_INDENT
 * 
 */
public class InlineSpaceValidator extends StyleProcessorBase {

    private static final double FULL_PERCENT = 100.0d;
    /**
     * Mixes logical properties, which are turned into keys per container below, with TEXT_INDENT
     * added as a plain key.
     */
    private static final PropertySet INLINE_SPACE_PROPERTIES;
    
    static {
        INLINE_SPACE_PROPERTIES = new PropertySet();
        INLINE_SPACE_PROPERTIES.addLogicalProperty(LogicalProperty.MARGIN_INLINE_START);
        INLINE_SPACE_PROPERTIES.addLogicalProperty(LogicalProperty.MARGIN_INLINE_END);
        INLINE_SPACE_PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_INLINE_START);
        INLINE_SPACE_PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_INLINE_END);
        INLINE_SPACE_PROPERTIES.addKey(PropertyKey.TEXT_INDENT);
    }
    
    /**
     * Running total in percent for the container being visited; it holds a meaningful value only
     * between accumulateSpacing and checkExcessiveSpacing for the same container.
     */
    private double inlinePercent = 0.0d;
    private final Map<ContentItem, ComputedStyle> styles;
    private DocumentModel document;
    
    /**
     * @param styles
     */
    public InlineSpaceValidator(final Map<ContentItem, ComputedStyle> styles, final DocumentModel document) {
        this.styles = styles;
        this.document = document;
    }

    @Override
    public boolean visitElement(LayoutContainer layoutContainer) {
        accumulateSpacing(layoutContainer);
        checkExcessiveSpacing(layoutContainer);
        return true;
    }
    
    @Override
    public boolean visitText(ButtonContainer textContainer) {
        accumulateSpacing(textContainer);
        checkExcessiveSpacing(textContainer);
        return true;
    }
    
    @Override
    public boolean visitLabel(TextGroupContainer labelContainer) {
        accumulateSpacing(labelContainer);
        checkExcessiveSpacing(labelContainer);
        return true;
    }
    
    @Override
    public boolean visitLink(ScrollableContainer linkContainer) {
        accumulateSpacing(linkContainer);
        checkExcessiveSpacing(linkContainer);
        return true;
    }
    
    @Override
    public boolean visitGroup(ItemHolder groupContainer) {
        accumulateSpacing(groupContainer);
        checkExcessiveSpacing(groupContainer);
        return true;
    }
    
    @Override
    public boolean visitTable(TextSpanContainer tableContainer) {
        accumulateSpacing(tableContainer);
        checkExcessiveSpacing(tableContainer);
        return true;
    }
    
    /**
     * @param container
     */
    private void accumulateSpacing(Container2 container) {
        // Reset first, so a container without a computed style reads 0 and never inherits the
        // total of a previous container.
        resetPercent();
        ComputedStyle style = this.styles.get(container);
        if (style == null) {
            return;
        }
        // Writing mode and direction decide which concrete keys the logical start and end entries
        // become in the loop below.
        WritingMode writingMode = ContainerUtils.getWritingMode(container, this.document);
        Direction direction = ContainerUtils.getDirection(container, this.document);
        Set<PropertyKey> props = style.getProperties();
        for (PropertyKey propertyKey : INLINE_SPACE_PROPERTIES.toPropertyKeys(writingMode, direction)) {
          if (props.contains(propertyKey)) {
              PropertyValue2 percentProperty = style.getProperty(propertyKey);
              MeasureValue percentValue = percentProperty.getMeasure();
              // Only percentages are summed, and other units are ignored. Example: margin start
              // 60%, padding end 40% and an em indent give 100, which is reported; 60% and 39.9%
              // give 99.9, which is not.
              if (percentValue.getUnit() == UnitType.UNIT_PERCENT) {
                  inlinePercent += percentValue.getAmount();
              }
            }
        }
    }

    private void checkExcessiveSpacing(Container2 container) {
        if (ContainerUtils.isEmptyBlockDeep(container)) {
            return;
        }
        // Exactly 100 is already excessive, because only totals below FULL_PERCENT return here.
        if (inlinePercent < FULL_PERCENT) {
            return;
        }
        Anchor anchor = SourceMap.getInstance().createSource(container, 0);
        DocumentFormat documentFormat = MessageLoaderFactory.getInstance().getConfiguration().getFormat();
        MessageCode code = MessageCode.YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE;
        // A null format keeps the general message; DOCX and DOC input switch to the Word-specific
        // code.
        if (null != documentFormat) {
            if ((DocumentFormat.DOCX.equals(documentFormat)) || (DocumentFormat.DOC.equals(documentFormat))) {
                code = MessageCode.YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE_WORD_DOC;
            }
        }
        LogShortcuts.log(code, anchor.resolve(), new String[] {});
    }
    
    private void resetPercent() {
        this.inlinePercent = 0.0d;
    }

    @Override
    public void process() throws CheckedLoggingException {}
    
}

/*
 * Derives boolean layout flags for one container once, in the constructor, from the property keys
 * of the container's style sheet. Each key is compared with fixed physical keys. It is also
 * compared with logical block-start, block-end and size properties, mapped through the given
 * writing mode and direction, so the same style can set different flags under different contexts.
 * The margin flag comes from the container's type, its parent's type and a doMarginCollapse
 * attribute rather than from the style sheet. After construction the flags are only read, through
 * the getters.
 */
package com.amazon.yj.view.style;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Class to calculate and store the flags of current block.
 */
public class BlockFlags {

    /**
     * The container's style sheet, captured before analyseStyles runs. When it is null, every
     * style-derived flag stays false.
     */
    private final ViewSource styleInfo;

    private boolean positioned;
    private boolean padded;
    private boolean bordered;
    private boolean sized;
    private boolean clipped;
    private boolean marginCollapsible;
    // block attributes used internally to calculate the flags
    private final WritingMode styleContext;
    private final Direction context;
    private final Container2 container;

    /**
     * Container types whose blocks report margin collapse suppressed; a child of a TABLE_ROW is
     * also suppressed even if its own type is not listed.
     */
    private static final Set<ElementType2> TABLE_PARTS = Collections.unmodifiableSet(new HashSet<ElementType2>() {

        {
            add(ElementType2.TABLE_BODY);
            add(ElementType2.TABLE_ROW);
            add(ElementType2.TABLE_FOOTER);
            add(ElementType2.TABLE_HEADER);
        }
    });

    public BlockFlags(final Container2 container, final WritingMode writingModeContext, final Direction directionContext) {
        Validate.notNull(container, "Input container cannot be null");

        this.container = container;
        this.styleInfo = this.container.getStyleSheet();

        this.positioned = false;
        this.padded = false;
        this.bordered = false;
        this.clipped = false;

        // Stores true when suppressesMarginCollapse finds a table part, a table-row parent or
        // doMarginCollapse set to false; isMarginCollapsible returns exactly this value.
        this.marginCollapsible = this.suppressesMarginCollapse(this.container);

        this.styleContext = writingModeContext;
        this.context = directionContext;

        // Runs last because the logical-property mapping reads styleContext and context, which are
        // assigned just above.
        this.analyseStyles();
    }

    private boolean suppressesMarginCollapse(final Container2 container) {
        // table parts suppress margin collapse
        if (TABLE_PARTS.contains(container.getContainerType())) {
            return true;
        }

        // check parent to table row
        Container2 parent = container.getParent();
        if (parent != null && ElementType2.TABLE_ROW.equals(parent.getContainerType())) {
            return true;
        }

        // doMarginCollapse property explicitly disabled
        PropertyValue2 doMarginCollapse = container.getAttributes().getProperty("doMarginCollapse");
        // An absent attribute does not suppress collapse; only an explicit false value does.
        if (doMarginCollapse != null && !doMarginCollapse.getBoolean()) {
            return true;
        }
        return false;
    }

    // Analyse the styles to set the various required flags.
    private void analyseStyles() {

        // Without a style sheet or descriptor, every flag except the margin one keeps its false
        // default. This includes sized, which is assigned nowhere else.
        if (this.styleInfo == null) {
            return;
        }

        if (this.styleInfo.getDescriptor() == null) {
            return;
        }

        // Check for padding, etc
        for (PropertyKey key : this.styleInfo.getDescriptor().getKeys()) {

            // check if block is positioned
            if (key.equals(PropertyKey.POSITION) || key.equals(PropertyKey.FLOAT)) {
                // A POSITION or FLOAT key marks the block positioned whatever its value.
                this.positioned = true;
            }

            // check if block is padded
            if (key.equals(PropertyKey.BORDER_WEIGHT) || key.equals(PropertyKey.PADDING) || key.equals(PropertyKey.BORDER_STYLE)) {
                // The generic border weight, padding and border style keys set padded and bordered
                // together. Neither flag is ever reset once a key has set it.
                this.padded = true;
                this.bordered = true;
            }
            // A key equal to the physical key mapped from the block-start border weight, padding
            // or border style sets only padded.
            if (key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BORDER_WEIGHT_BLOCK_START, this.styleContext, this.context)) ||
                key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_START, this.styleContext, this.context)) ||
                key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_START, this.styleContext, this.context))) {
                this.padded = true;
            }
            // The block-end counterparts set only bordered, so a style whose only such key is
            // block-end padding gives bordered true and padded false.
            if (key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BORDER_WEIGHT_BLOCK_END, this.styleContext, this.context)) ||
                key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_END, this.styleContext, this.context)) ||
                key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_END, this.styleContext, this.context))) {
                this.bordered = true;
            }

            // Check if block is sized
            if (key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, this.styleContext, this.context)) ||
                key.equals(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_MIN_SIZE, this.styleContext, this.context))) {
                // Set when a key equals the mapped block size or block minimum size; the values
                // themselves are not inspected.
                this.sized = true;
            }

            // Check if block is clipped
            if (key.equals(PropertyKey.CLIP)) {
                // CLIP counts only when its stored value is true; a false value leaves clipped as
                // it was.
                if (this.styleInfo.getDescriptor().getProperty(key).getBoolean()) {
                    this.clipped = true;
                }
            }
        }
    }

    public boolean isPositioned() {

        return this.positioned;
    }

    public boolean isClipped() {

        return this.clipped;
    }

    public boolean isPadded() {

        return this.padded;
    }

    public boolean isBordered() {

        return this.bordered;
    }

    public boolean isSized() {

        return this.sized;
    }

    public boolean isMarginCollapsible() {

        return this.marginCollapsible;
    }
}

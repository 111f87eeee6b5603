/*
 * Translates between writing-mode-relative style properties and physical ones such as top, left,
 * width and height, in both directions. A static block fills one shared table once at class load,
 * keyed by logical property and by a combined writing-mode-and-direction value, with the physical
 * key as the entry. registerPairMapping fills the size pairs, where only the writing mode matters,
 * and registerMapping fills the four-sided groups, where direction also swaps sides. The public
 * methods first fold a WritingMode and Direction into that combined value, then look it up forward
 * or in reverse.
 */
package com.amazon.yj.style2;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.style2.SparseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * maps between {@link LogicalProperty} and {@link PropertyKey}
 *
 */
public class LogicalPropertyMapper {
    
    /**
     * Filled only inside the static block below; nothing is registered under the INVALID
     * combination.
     */
    private static final SparseTable<LogicalProperty, WritingModeDirection, PropertyKey> PROPERTY_TABLE = SparseTable.create();
    static {
        // Arguments go block then inline logical property, then the width key before the height
        // key; swapping the physical pair would invert every size mapping.
        registerPairMapping(LogicalProperty.BLOCK_SIZE, LogicalProperty.INLINE_SIZE, 
                PropertyKey.WIDTH, PropertyKey.HEIGHT);
        
        registerPairMapping(LogicalProperty.BLOCK_MIN_SIZE, LogicalProperty.INLINE_MIN_SIZE, 
                PropertyKey.MIN_WIDTH, PropertyKey.MIN_HEIGHT);
 
        registerPairMapping(LogicalProperty.BLOCK_MAX_SIZE, LogicalProperty.INLINE_MAX_SIZE, 
                PropertyKey.MAX_WIDTH, PropertyKey.MAX_HEIGHT);
        
        registerPairMapping(
                LogicalProperty.RESOURCE_BLOCK_SIZE, LogicalProperty.RESOURCE_INLINE_SIZE,
                PropertyKey.RESOURCE_WIDTH, PropertyKey.RESOURCE_HEIGHT);

        // Four-sided groups pass block-start, block-end, inline-start, inline-end, then top,
        // bottom, left, right, matching the parameter order of registerMapping.
        registerMapping(
                LogicalProperty.MARGIN_BLOCK_START, LogicalProperty.MARGIN_BLOCK_END, LogicalProperty.MARGIN_INLINE_START, LogicalProperty.MARGIN_INLINE_END, 
                PropertyKey.MARGIN_TOP, PropertyKey.MARGIN_BOTTOM, PropertyKey.MARGIN_LEFT, PropertyKey.MARGIN_RIGHT);
        
        registerMapping(
                LogicalProperty.PADDING_BLOCK_START, LogicalProperty.PADDING_BLOCK_END, LogicalProperty.PADDING_INLINE_START, LogicalProperty.PADDING_INLINE_END, 
                PropertyKey.PADDING_TOP, PropertyKey.PADDING_BOTTOM, PropertyKey.PADDING_LEFT, PropertyKey.PADDING_RIGHT);
      
        // this is a mapping between logical properties and conventional body margins.
        registerMapping(
                LogicalProperty.CONV_BODY_MARGIN_BLOCK_START, LogicalProperty.CONV_BODY_MARGIN_BLOCK_END, 
                LogicalProperty.CONV_BODY_MARGIN_INLINE_START, LogicalProperty.CONV_BODY_MARGIN_INLINE_END, 
                null, null, // no top and bottom conventional body margins are mapped
                PropertyKey.CONV_BODY_MARGIN_LEFT, PropertyKey.CONV_BODY_MARGIN_RIGHT); 
        
        registerMapping(
                LogicalProperty.BORDER_STYLE_BLOCK_START, LogicalProperty.BORDER_STYLE_BLOCK_END, 
                LogicalProperty.BORDER_STYLE_INLINE_START, LogicalProperty.BORDER_STYLE_INLINE_END, 
                PropertyKey.BORDER_STYLE_TOP, PropertyKey.BORDER_STYLE_BOTTOM, PropertyKey.BORDER_STYLE_LEFT, PropertyKey.BORDER_STYLE_RIGHT);     
        
        registerMapping(
                LogicalProperty.BORDER_WEIGHT_BLOCK_START, LogicalProperty.BORDER_WEIGHT_BLOCK_END, 
                LogicalProperty.BORDER_WEIGHT_INLINE_START, LogicalProperty.BORDER_WEIGHT_INLINE_END, 
                PropertyKey.BORDER_WEIGHT_TOP, PropertyKey.BORDER_WEIGHT_BOTTOM, PropertyKey.BORDER_WEIGHT_LEFT, PropertyKey.BORDER_WEIGHT_RIGHT);     
    
        registerMapping(
                LogicalProperty.BLOCK_START, LogicalProperty.BLOCK_END, 
                LogicalProperty.INLINE_START, LogicalProperty.INLINE_END, 
                PropertyKey.TOP, PropertyKey.BOTTOM, PropertyKey.LEFT, PropertyKey.RIGHT);

        registerMapping(
                LogicalProperty.BORDER_COLOR_BLOCK_START, LogicalProperty.BORDER_COLOR_BLOCK_END, 
                LogicalProperty.BORDER_COLOR_INLINE_START, LogicalProperty.BORDER_COLOR_INLINE_END, 
                PropertyKey.BORDER_COLOR_TOP, PropertyKey.BORDER_COLOR_BOTTOM, PropertyKey.BORDER_COLOR_LEFT, PropertyKey.BORDER_COLOR_RIGHT); 
    
        registerMapping(
                LogicalProperty.BORDER_OPACITY_BLOCK_START, LogicalProperty.BORDER_OPACITY_BLOCK_END, 
                LogicalProperty.BORDER_OPACITY_INLINE_START, LogicalProperty.BORDER_OPACITY_INLINE_END, 
                PropertyKey.BORDER_OPACITY_TOP, PropertyKey.BORDER_OPACITY_BOTTOM, PropertyKey.BORDER_OPACITY_LEFT, PropertyKey.BORDER_OPACITY_RIGHT);         
    }
 
    /**
     * Writes twelve entries, two logical sizes for each of the six combinations. Direction never
     * changes a size: in horizontal-tb the block size is the vertical extent, in both vertical
     * modes it is the horizontal one. For example, BLOCK_SIZE under VERTICAL_RL_RTL maps to WIDTH,
     * and INLINE_SIZE under HORIZONTAL_TB_RTL also maps to WIDTH.
     */
    private static void registerPairMapping(LogicalProperty blockSize, LogicalProperty inlineSize, 
            PropertyKey horizontalProperty, PropertyKey verticalProperty) {
        //
        //                   | width        | height
        //--------------------------------------------------
        // horizontal-tb-*   | inline-size  | block-size
        // vertical-rl-*     | block-size   | inline-size
        // vertical-lr-*     | block-size   | inline-size
        

        PROPERTY_TABLE.put(blockSize, WritingModeDirection.HORIZONTAL_TB_LTR, verticalProperty);
        // Right-to-left gets the same entry as left-to-right, because direction does not affect
        // which axis is the block axis.
        PROPERTY_TABLE.put(blockSize, WritingModeDirection.HORIZONTAL_TB_RTL, verticalProperty);
        // In both vertical modes the block axis runs horizontally, so the block size becomes the
        // width key passed as horizontalProperty.
        PROPERTY_TABLE.put(blockSize, WritingModeDirection.VERTICAL_RL_LTR, horizontalProperty);
        PROPERTY_TABLE.put(blockSize, WritingModeDirection.VERTICAL_RL_RTL, horizontalProperty);
        PROPERTY_TABLE.put(blockSize, WritingModeDirection.VERTICAL_LR_LTR, horizontalProperty);
        PROPERTY_TABLE.put(blockSize, WritingModeDirection.VERTICAL_LR_RTL, horizontalProperty);   
        
        // The inline size always takes the opposite key to the block size for the same
        // combination, so each combination holds both physical keys once.
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.HORIZONTAL_TB_LTR, horizontalProperty);
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.HORIZONTAL_TB_RTL, horizontalProperty);
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.VERTICAL_RL_LTR, verticalProperty);
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.VERTICAL_RL_RTL, verticalProperty);
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.VERTICAL_LR_LTR, verticalProperty);
        PROPERTY_TABLE.put(inlineSize, WritingModeDirection.VERTICAL_LR_RTL, verticalProperty);       
        
    }

    
    /**
     * Writes 24 entries, six combinations for each of the four logical sides, following the table
     * below. Physical keys may be null: the conventional body margin group passes null top and
     * bottom, so its block-start and block-end get null entries in horizontal-tb, and its inline
     * sides get null entries in both vertical modes.
     */
    private static void registerMapping(LogicalProperty blockStart, LogicalProperty blockEnd, 
            LogicalProperty inlineStart, LogicalProperty inlineEnd, 
            PropertyKey topProperty, PropertyKey bottomProperty, PropertyKey leftProperty, PropertyKey rightProperty) {
        //
        //                   | top          | bottom         | left         | right
        //--------------------------------------------------------------------------------
        // horizontal-tb-ltr | block-start  | block-end      | inline-start | inline-end   
        // horizontal-tb-rtl | block-start  | block-end      | inline-end   | inline-start 
        // vertical-rl-ltr   | inline-start | inline-end     | block-end    | block-start 
        // vertical-rl-rtl   | inline-end   | inline-start   | block-end    | block-start 
        // vertical-lr-ltr   | inline-start | inline-end     | block-start  | block-end 
        // vertical-lr-rtl   | inline-end   | inline-start   | block-start  | block-end        
        
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.HORIZONTAL_TB_LTR, topProperty);
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.HORIZONTAL_TB_RTL, topProperty);
        // vertical-rl stacks blocks from right to left, so block-start is the right side and
        // block-end the left.
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.VERTICAL_RL_LTR, rightProperty);
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.VERTICAL_RL_RTL, rightProperty);
        // vertical-lr stacks blocks from left to right, the mirror of vertical-rl.
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.VERTICAL_LR_LTR, leftProperty);
        PROPERTY_TABLE.put(blockStart, WritingModeDirection.VERTICAL_LR_RTL, leftProperty);     
        
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.HORIZONTAL_TB_LTR, bottomProperty);
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.HORIZONTAL_TB_RTL, bottomProperty);
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.VERTICAL_RL_LTR, leftProperty);
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.VERTICAL_RL_RTL, leftProperty);
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.VERTICAL_LR_LTR, rightProperty);
        PROPERTY_TABLE.put(blockEnd, WritingModeDirection.VERTICAL_LR_RTL, rightProperty);        

        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.HORIZONTAL_TB_LTR, leftProperty);
        // Only inline sides depend on direction, and right-to-left swaps them: MARGIN_INLINE_START
        // under HORIZONTAL_TB_RTL maps to MARGIN_RIGHT.
        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.HORIZONTAL_TB_RTL, rightProperty);
        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.VERTICAL_RL_LTR, topProperty);
        // In vertical modes the inline axis is vertical and right-to-left flips it, so
        // PADDING_INLINE_START under VERTICAL_RL_RTL maps to PADDING_BOTTOM.
        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.VERTICAL_RL_RTL, bottomProperty);
        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.VERTICAL_LR_LTR, topProperty);
        PROPERTY_TABLE.put(inlineStart, WritingModeDirection.VERTICAL_LR_RTL, bottomProperty);       

        // Inline-end always takes the side opposite to inline-start for the same combination.
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.HORIZONTAL_TB_LTR, rightProperty);
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.HORIZONTAL_TB_RTL, leftProperty);
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.VERTICAL_RL_LTR, bottomProperty);
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.VERTICAL_RL_RTL, topProperty);
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.VERTICAL_LR_LTR, bottomProperty);
        PROPERTY_TABLE.put(inlineEnd, WritingModeDirection.VERTICAL_LR_RTL, topProperty);  
        
    }
    
    /**
     * Forward lookup by logical property and resolved combination; a null mode or direction, or an
     * unhandled mode, resolves to INVALID, which has no registered entries.
     */
    public static PropertyKey toPhysicalProperty(LogicalProperty logicalProperty, WritingMode writingMode, Direction direction) {
        WritingModeDirection writingModeDirection = WritingModeDirection.getWritingModeDirectionEnum(writingMode, direction);
        return PROPERTY_TABLE.get2(logicalProperty, writingModeDirection);
    }
    
    /**
     * Reverse of toPhysicalProperty: searches the resolved combination for the logical property
     * stored against propertyKey. Each non-null physical key is registered by one group only, and
     * within a combination a group maps its sides to distinct keys, so a non-null key matches at
     * most one logical property.
     */
    public static LogicalProperty toLogicalProperty(PropertyKey propertyKey, WritingMode writingMode, Direction direction) {
        WritingModeDirection writingModeDirection = WritingModeDirection.getWritingModeDirectionEnum(writingMode, direction);
        return PROPERTY_TABLE.findRowKey(writingModeDirection, propertyKey);
        
    }
    
    /**
     * Maps entries in list order and drops any whose lookup gives null, so the result can be
     * shorter than the input; duplicates in the input are kept.
     */
    public static List<PropertyKey> toPhysicalProperties(List<LogicalProperty> logicalPropertyList, WritingMode writingMode, Direction direction) {
        List<PropertyKey> propertyKeyList = new ArrayList<>();
        for (LogicalProperty logicalProperty : logicalPropertyList) {
            PropertyKey propertyKey = toPhysicalProperty(logicalProperty, writingMode, direction);
            if (propertyKey != null) {
                propertyKeyList.add(propertyKey);
            }
        }
        
        return propertyKeyList;
    }

    /**
     * True when the reverse lookup of key lands in the set; for example MARGIN_RIGHT under
     * horizontal-tb right-to-left resolves to MARGIN_INLINE_START, which is in
     * LogicalPropertySets.MARGIN_INLINE.
     */
    public static boolean isInSet(Set<LogicalProperty> logicalPropertySet, PropertyKey key, WritingMode writingMode,
            Direction direction) {
        return logicalPropertySet.contains(toLogicalProperty(key, writingMode, direction));
    }

    /**
     * Internal enum to enumerate combinations of {@link WritingMode} and {@link Direction}.
     */
    private enum WritingModeDirection {
        HORIZONTAL_TB_LTR,
        HORIZONTAL_TB_RTL,
        VERTICAL_RL_LTR,
        VERTICAL_RL_RTL,
        VERTICAL_LR_LTR,
        VERTICAL_LR_RTL,
        /**
         * Returned for null inputs or an unhandled writing mode; the static block registers
         * nothing under it.
         */
        INVALID;
        
        /**
         * Folds two enums into one value; any Direction other than LEFT_TO_RIGHT counts as
         * right-to-left, and a WritingMode outside the three handled cases falls to the default
         * branch and stays INVALID.
         */
        private static WritingModeDirection getWritingModeDirectionEnum(WritingMode writingMode, Direction direction) {
            // Checked first because a switch on a null enum throws NullPointerException.
            if (writingMode == null || direction == null) {
                return INVALID;
            }
            
            WritingModeDirection writingModeDirectionEnum = INVALID;
            switch (writingMode) {
            case HORIZONTAL_TB:
                writingModeDirectionEnum = Direction.LEFT_TO_RIGHT == direction ? HORIZONTAL_TB_LTR 
                        : HORIZONTAL_TB_RTL;
                break;
            case VERTICAL_RL:
                writingModeDirectionEnum = Direction.LEFT_TO_RIGHT == direction ? VERTICAL_RL_LTR 
                        : VERTICAL_RL_RTL;
                break;
            case VERTICAL_LR:
                writingModeDirectionEnum = Direction.LEFT_TO_RIGHT == direction ? VERTICAL_LR_LTR 
                        : VERTICAL_LR_RTL;
                break;
            default:
                break;
            }    
            
            return writingModeDirectionEnum;
        }
    }
}

package com.amazon.yj.style2;

/**
 * Style properties expressed relative to the writing mode and direction.
 */
public enum LogicalProperty {

    // margin
    MARGIN_BLOCK_START,
    /**
     * Each group lists block start/end, then inline start/end; LogicalPropertyMapper maps every
     * member except INVALID to a physical key for each writing mode and direction.
     */
    MARGIN_BLOCK_END,
    MARGIN_INLINE_START,
    MARGIN_INLINE_END,
    
    // padding
    PADDING_BLOCK_START,
    PADDING_BLOCK_END,
    PADDING_INLINE_START,
    PADDING_INLINE_END,
    
    // conventional body margin
    CONV_BODY_MARGIN_BLOCK_START,
    CONV_BODY_MARGIN_BLOCK_END,
    CONV_BODY_MARGIN_INLINE_START,
    CONV_BODY_MARGIN_INLINE_END,      
    
    // border style, logical properties under border-top/right/bottom/left-style, border-style
    BORDER_STYLE_BLOCK_START,
    BORDER_STYLE_BLOCK_END,
    BORDER_STYLE_INLINE_START,
    BORDER_STYLE_INLINE_END,
    
    // border weight
    BORDER_WEIGHT_BLOCK_START,
    BORDER_WEIGHT_BLOCK_END,    
    BORDER_WEIGHT_INLINE_START,
    BORDER_WEIGHT_INLINE_END,      
    
    // width, and height
    BLOCK_SIZE,
    INLINE_SIZE,
    
    // min width and min height
    BLOCK_MIN_SIZE,
    INLINE_MIN_SIZE,

    // max width, and max height
    BLOCK_MAX_SIZE,
    INLINE_MAX_SIZE,    
    
    /**
     * Resource sizes are mapped to resource width and height as a block/inline pair, the same as
     * the ordinary sizes.
     */
    RESOURCE_BLOCK_SIZE,
    RESOURCE_INLINE_SIZE, 
    
    // inline/block start/end, left/top/right/bottom
    INLINE_START,
    INLINE_END,
    BLOCK_START,
    BLOCK_END,
    
        
    // customized properties
    BORDER_COLOR_BLOCK_START,
    BORDER_COLOR_BLOCK_END,
    BORDER_COLOR_INLINE_START,
    BORDER_COLOR_INLINE_END,    
    
    BORDER_OPACITY_BLOCK_START,
    BORDER_OPACITY_BLOCK_END,
    BORDER_OPACITY_INLINE_START,
    BORDER_OPACITY_INLINE_END,   
    
    /**
     * Has no mapping entry, so it never converts to a physical key.
     */
    INVALID,
}

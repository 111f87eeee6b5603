/*
 * String values for alignment, clear, float, note types, layout modes and writing directions, plus
 * a few numeric constants. Several names share one string: "center", for example, is
 * TEXT_ALIGN_CENTER, ALIGN_CENTER and BLOCK_ALIGN_CENTER. An equals check on a value therefore
 * can't tell which constant it came from.
 */
package com.amazon.yj.constants;

public class LayoutConstants {
    public static final String TEXT_ALIGN_CENTER = "center";
    public static final String TEXT_ALIGN_LEFT = "left";
    public static final String TEXT_ALIGN_RIGHT = "right";
    public static final String TEXT_ALIGN_JUSTIFY = "justify";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String YJ_AT = "yj.at";
    public static final String VERTICAL_ALIGN_TOP = "top";
    public static final String CLEAR_BOTH = "both";
    
    public static final String CLEAR_LEFT =  "left"; 
    
    public static final String CLEAR_RIGHT = "right"; 
    
    public static final String FLOAT_NONE = "none"; 
    
    public static final String BLOCK_ALIGN_CENTER = "center";
    
    public static final String BLOCK_ALIGN_RIGHT = "right"; 

    public static final String BLOCK_ALIGN_LEFT = "left"; 

    public static final String CONTENT_BOUNDS = "content_bounds";

	/**
	 * A long holding 4294967295 (2^32 − 1), a value no int can represent.
	 */
	public static final long MAX_UNSIGNED_INT = 0xFFFFFFFFL;

    public static final int ONE = 1;
    
    public static final int THREE_VALUE = 3;
    
    public static final String LAYOUT_FIXED = "fixed";
    
    /**
     * SCALE_FIT and SCALE_FIT_MODE below hold the same string "scale_fit".
     */
    public static final String SCALE_FIT = "scale_fit";

    public static final String FACING_PAGE = "facing_page";

    public static final String PAGE_SPREAD = "page_spread";

    /**
     * Some note types carry a "yj." prefix and others are plain words, so matching must use the
     * exact string.
     */
    public static final String NOTE_FOOTNOTE = "footnote";
    
    public static final String NOTE_ENDNOTE = "yj.endnote";

    public static final String NOTE_SIDENOTE = "yj.sidenote";

    public static final String NOTE_CHAPTERNOTE = "yj.chapternote";
    
    public static final String NOTE_FOOTER = "footer";
    
    public static final String NOTE_SIDEBAR = "sidebar";
    
    public static final String NOTE_GENERIC = "yj.note";
    
    public static final String NOTE_REGIONAL = "yj.regional";

    public static final String PAN_ZOOM = "pan_zoom";
    public static final String SCALE_FIT_MODE = "scale_fit";
    public static final String DISABLE_STACKING = "yj.disable_stacking";
    public static final String INLINE = "inline";
    /**
     * These underscore forms match WritingMode.getValueAsString, not the hyphenated CssValueNames
     * forms.
     */
    public static final String HORIZONTAL_TB_VALUE = "horizontal_tb";
    public static final String VERTICAL_RL_VALUE = "vertical_rl";
    public static final String LTR = "ltr";
    public static final String RTL = "rtl";

}

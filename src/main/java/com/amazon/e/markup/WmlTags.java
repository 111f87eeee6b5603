/*
 * Qualified WordprocessingML element and attribute names, written with the w: prefix, that the
 * converters compare against DOM node names while scanning the Word document.
 */
package com.amazon.e.markup;

public class WmlTags {

    public static final String VERT = "w:vert";
    public static final String EAST_ASIAN_LAYOUT = "w:eastAsianLayout";
    public static final String RUBY = "w:ruby";
    public static final String RT = "w:rt";
    public static final String RUBY_BASE = "w:rubyBase";
    public static final String EM = "w:em";
    public static final String VAL = "w:val";
    public static final String RPR = "w:rPr";
    public static final String R = "w:r";
    public static final String INSTR_TEXT = "w:instrText";
    public static final String WT = "w:t";
    public static final String FLD_CHAR = "w:fldChar";
    /**
     * Attribute on a field-char element whose value, such as begin or end, marks where a field's
     * instruction runs start and stop.
     */
    public static final String FLD_CHAR_TYPE = "w:fldCharType";
    
}

package com.amazon.yj.m.style;

import com.amazon.B.d.e.elements.Container2;

import annotation.Accessor;

import org.apache.commons.lang3.Validate;

/**
 * Font Family to be updated,
 * FontId of the embedded font to be updated(if Font family is applied to an Embedded font),
 * StyleEvent to which the update is applied to and
 * Pre-validated font(if Font family is an embedded font) itself can be passed to this class.
 */
public class FontFamilyUpdate {

    /**
     * FontId of the font to be updated(if Font family is applied for a Embedded font).
     */
    private final int fontId;

    /**
     * Font Family to be updated.
     */
    private final String fontFamily;

    /**
     * Pre-validated Font(if Font family is applied for a Embedded font).
     */
    private final Container2 font;

    /**
     * StyleEvent to which the font update needs to be applied to
     */
    private final StyleEvent styleEvent;

    /**
     * Constructor which checks for preconditions before updating the fontFamily
     * @param aFontId FontId of the font
     * @param aFontFamily Font Family
     * @param aStyleEvent to which the font-family update needs to be applied to.
     * @param aFont Pre-validated embedded font
     **/
    public FontFamilyUpdate(int aFontId, String aFontFamily, StyleEvent aStyleEvent, Container2 aFont){
        // Only the family is checked: null throws NullPointerException and blank throws
        // IllegalArgumentException. The id, font and style event are stored unchecked and may be
        // null or unrelated.
        Validate.notBlank(aFontFamily,"Font Family to be updated cannot be blank");
        this.fontFamily = aFontFamily;
        this.fontId = aFontId;
        this.font = aFont;
        this.styleEvent = aStyleEvent;
    }

    /**
     * FontId of the font
     * @return fontId
     **/
    @Accessor
    public int getFontId() {
        return fontId;
    }

    /**
     * Font Family value
     * @return fontFamily
     **/
    @Accessor
    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * The Embedded font
     * @return font
     **/
    @Accessor
    public Container2 getFont() {
        return font;
    }

    /**
     * StyleEvent to which the font update needs to be applied or has been applied to
     * @return styleEvent
     **/
    @Accessor
    public StyleEvent getStyleEvent() {
        return styleEvent;
    }
}

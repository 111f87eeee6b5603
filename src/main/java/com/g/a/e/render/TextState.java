/*
 * Holds the text style in force at one point of rendering: a Region for the current shape and
 * placement, plus a size level, link, indent width, kind and font size. applyTag looks the tag up
 * in StyleStack's action tables and rewrites these values. Every change builds a new Region from
 * the previous one, so each step sees the result of the steps before it. The copy constructors let
 * a caller keep a snapshot before applying further tags. The static forceFlag and styleBits are
 * class-wide, and within this class only applyFlags reads them.
 */
package com.g.a.e.render;

import com.amazon.image.decode.TextLayout;
import com.amazon.image.decode.TextNavigator;
import com.amazon.image.decode.TextRun;
import com.norronex.parser.Region;
import com.norronex.parser.StyleStack;
import com.app.core.log.Logger2;

public class TextState {

    /**
     * Class-wide: when true, applyFlags turns underline on for whichever instance it is called on.
     */
    public static boolean forceFlag;
    public static int styleBits;
    /**
     * Single-bit masks for bits 31, 30, 29 and 28; applyTag uses them to unpack a value read from
     * the stack.
     */
    public static int SIGN_BIT=Integer.MIN_VALUE;
    public static int BIT_30=1073741824;
    public static int BIT_29=536870912;
    public static int BIT_28=268435456;
    public static int BIT_28_AND_29=BIT_28 | BIT_29;

    /**
     * Three groups of index constants, each restarting at zero, so the same number appears under
     * several names; the constructor uses the first two only as the starting values 0 and 1.
     */
    public static final short FONT_SIZE_INDEX = 0;
    public static final short FONT_SIZE_ARG_INDEX = 1;
    public static final short FONT_SIZE_DIRECTION_INDEX = 2;
    public static final short REPEAT_COUNT_INDEX = 3;
    public static final short BOLD_FLAG_INDEX = 4;
    public static final short ITALIC_FLAG_INDEX = 5;

    public static final short UNDERLINE_FLAG_INDEX = 0;
    public static final short STRIKE_FLAG_INDEX = 1;
    public static final short FONT_FACE_INDEX = 2;

    public static final short FONT_FACE_ACTION_INDEX = 0;
    public static final short SIZE_DELTA_INDEX = 1;
    public static final short FONT_STYLE_INDEX = 2;
    public static final short FONT_KIND_INDEX = 3;
    public static final short DEFAULT_SIZE_INDEX = 4;
    public static final short FONT_SHIFT_UP_VALUE = 5;
    public static final short FONT_SHIFT_DOWN_VALUE = 6;
    public static final short FONT_SHIFT_NONE_VALUE = 7;

    public static final short RELATIVE_SIZE_100 = 100;
    public static final short RELATIVE_SIZE_101 = 101;
    public static final short RELATIVE_SIZE_102 = 102;
    public static final short RELATIVE_SIZE_103 = 103;
    public static final short RELATIVE_SIZE_104 = 104;

    /**
     * Used only when a tag switches to the title face.
     */
    private final TextLayout fontProvider;
    /**
     * Shape of the Region given at construction; bold, anchor, end and the reset action all fall
     * back to it.
     */
    private final TextRun baseFont;
    /**
     * Current Region; this class only ever reassigns it, never edits it in place.
     */
    public Region style;
    private short sizeLevel;
    private String link = null;
    /**
     * Grows with each size-delta tag and caps the result of clampToIndent.
     */
    private int indentWidth;
    private short kind;
    private short fontSize;

    /**
     * Starts with no indent, kind 0 and font size 1.
     */
    public TextState(TextLayout fonts, Region base, short defsize) {
        this.fontProvider = fonts;
        this.baseFont = base.getShape();
        this.style = base;
        this.sizeLevel = defsize;
        this.indentWidth = 0;
        this.kind = FONT_SIZE_INDEX;
        this.fontSize = FONT_SIZE_ARG_INDEX;
    }

    /**
     * Copies every field and shares the Region and font references; later applyTag calls on the
     * copy assign a new Region and leave the original's style field alone.
     */
    public TextState(TextState copy) {
        this.fontProvider = copy.fontProvider;
        this.baseFont = copy.baseFont;
        this.style = copy.style;
        this.sizeLevel = copy.sizeLevel;
        this.link = copy.link;
        this.indentWidth = copy.indentWidth;
        this.kind = copy.kind;
        this.fontSize = copy.fontSize;
    }

    /**
     * Same as the copy constructor but with a different starting style.
     */
    public TextState(TextState copy, Region style) {
        this.fontProvider = copy.fontProvider;
        this.baseFont = copy.baseFont;
        this.style = style;
        this.sizeLevel = copy.sizeLevel;
        this.link = copy.link;
        this.indentWidth = copy.indentWidth;
        this.kind = copy.kind;
        this.fontSize = copy.fontSize;
    }

    /**
     * Rebuilds style from its current shape and keeps bold and italic. Underline is turned on when
     * forceFlag is set and kept if already on. The third Region argument is replaced with
     * styleBits, while inversion, top, margin and extra carry over.
     */
    public void applyFlags() {
        TextRun font = style.getShape();
        style = new Region(
                font.withStyle(font.isBold(), font.isItalic(),
                        forceFlag | font.isUnderlined()),
                style.isInverted(), styleBits,style.getTop(),
                style.getMargin(), style.getExtra());
    }

    public void setLink(String tag) {
        this.link = tag;
    }

    public void setIndentWidth(int indent) {
        this.indentWidth = indent;
    }

    /**
     * Works in two phases, the tag's font action and then its size action; the size phase runs for
     * every tag that has a row, whatever the font action was. stack supplies values read in the
     * size phase.
     */
    public void applyTag(short tag, StyleStack stack) {

        short tagIndex;

        // Tags past the end of the index table, or mapped to -1 there, have no row and change
        // nothing.
        if (tag >= StyleStack.TAG_ACTION_INDEX.length ||
                ((tagIndex = StyleStack.TAG_ACTION_INDEX[tag]) == -1)) {
            return;
        }
        // Font action 5 runs its sub-steps in a fixed order (height, bold, italic, underline,
        // strike, margin, face), each starting from the style the previous one left. Action 4
        // resets to the base font, and 0 does nothing.
        switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_ACTION_INDEX]) {
            case 5:
                // For 1 and 2, the anchor is stepped repeat-count times, with the step flag true
                // only for 1. For 3, the caret moves by repeat count plus 3 from the base anchor,
                // and 4 returns to the base anchor.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.HEIGHT_ACTION_INDEX]) {
                    case 1:
                    case 2:
                        byte count = StyleStack.ACTION_TABLE[tagIndex][StyleStack.REPEAT_COUNT_INDEX];
                        TextRun font = this.style.getShape();
                        // Steps run on a local cursor that is written once at the end, so a repeat
                        // count of 0 keeps the anchor value.
                        int cursor = font.getAnchor();
                        for (int i = 0; i < count; i++) {
                            cursor = TextNavigator.stepPosition(font, cursor, (StyleStack.ACTION_TABLE[tagIndex][StyleStack.HEIGHT_ACTION_INDEX] == 1));
                        }
                        this.style = new Region(this.style, font.withCaret(cursor));
                        break;
                    case 3:
                        byte count2 = StyleStack.ACTION_TABLE[tagIndex][StyleStack.REPEAT_COUNT_INDEX];
                        this.style = new Region(this.style, TextNavigator.moveCaret(count2 + 3, this.style.getShape(), this.baseFont.getAnchor()));
                        break;
                    case 4:
                        this.style = new Region(this.style, this.style.getShape().withCaret(this.baseFont.getAnchor()));
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "HEIGHT_ACTION_INDEX pb for tag :" + tag);
                        break;
                }
                // Action 3 sets bold when the flag byte is positive and otherwise takes the base
                // font's bold; action 4 always takes the base font's bold.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.BOLD_ACTION_INDEX]) {
                    case 3:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.BOLD_FLAG_INDEX] > 0) {
                            TextRun font2 = this.style.getShape();
                            this.style = new Region(this.style, font2.withStyle(true, font2.isItalic(), font2.isUnderlined()));
                            break;
                        } else {
                            TextRun font3 = this.style.getShape();
                            this.style = new Region(this.style, font3.withStyle(this.baseFont.isBold(), font3.isItalic(), font3.isUnderlined()));
                            break;
                        }
                    case 4:
                        TextRun font4 = this.style.getShape();
                        this.style = new Region(this.style, font4.withStyle(this.baseFont.isBold(), font4.isItalic(), font4.isUnderlined()));
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "BOLD_ACTION_INDEX pb for tag :" + tag);
                        break;
                }
                // Italic follows the bold scheme, except that its off cases turn italic off
                // outright instead of copying the base font.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.ITALIC_ACTION_INDEX]) {
                    case 3:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.ITALIC_FLAG_INDEX] > 0) {
                            TextRun font5 = this.style.getShape();
                            this.style = new Region(this.style, font5.withStyle(font5.isBold(), true, font5.isUnderlined()));
                            break;
                        } else {
                            TextRun font6 = this.style.getShape();
                            this.style = new Region(this.style, font6.withStyle(font6.isBold(), false, font6.isUnderlined()));
                            break;
                        }
                    case 4:
                        TextRun font7 = this.style.getShape();
                        this.style = new Region(this.style, font7.withStyle(font7.isBold(), false, font7.isUnderlined()));
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "ITALIC_ACTION_INDEX pb for tag :" + tag);
                        break;
                }
                // Underline uses the italic scheme: 3 with a positive flag turns it on, and any
                // other 3 or a 4 turns it off.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.UNDERLINE_ACTION_INDEX]) {
                    case 3:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.UNDERLINE_FLAG_INDEX] > 0) {
                            TextRun font8 = this.style.getShape();
                            this.style = new Region(this.style, font8.withStyle(font8.isBold(), font8.isItalic(), true));
                            break;
                        } else {
                            TextRun font9 = this.style.getShape();
                            this.style = new Region(this.style, font9.withStyle(font9.isBold(), font9.isItalic(), false));
                            break;
                        }
                    case 4:
                        TextRun font10 = this.style.getShape();
                        this.style = new Region(this.style, font10.withStyle(font10.isBold(), font10.isItalic(), false));
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "UNDERLINE_ACTION_INDEX pb for tag :" + tag);
                        break;
                }
                // Passes true or false as the boolean of the (Region, boolean, int) constructor,
                // the same slot the margin step fills from isInverted, and keeps the current
                // margin.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.STRIKE_OUT_ACTION_INDEX]) {
                    case 3:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.STRIKE_FLAG_INDEX] > 0) {
                            this.style = new Region(this.style, true, this.style.getMargin());
                            break;
                        } else {
                            this.style = new Region(this.style, false, this.style.getMargin());
                            break;
                        }
                    case 4:
                        this.style = new Region(this.style, false, this.style.getMargin());
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "STRIKE_OUT_ACTION_INDEX pb for tag :" + tag);
                        break;
                }
                // Action 6 sets the margin to half the shape's width, so width 10 gives 5. Action
                // 7 uses the negated half of width minus height; minus binds tighter than the
                // shift, so width 10 and height 6 give -(4 >> 1) = -2.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_FACE_INDEX]) {
                    case 6:
                        int shift = this.style.getShape().getWidth() >> 1;
                        this.style = new Region(this.style, this.style.isInverted(), shift);
                        break;
                    case 7:
                        int shift2 = this.style.getShape().getWidth() - this.style.getShape().getHeight() >> 1;
                        this.style = new Region(this.style, this.style.isInverted(), -shift2);
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "FONT_FACE_INDEX pb for tag :" + tag);
                        break;
                }
                // Swaps in a run of the provider's title face at the current anchor, keeping bold,
                // italic and underline.
                switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_FACE_ACTION_INDEX]) {
                    case 2:
                        TextRun font11 = this.style.getShape();
                        this.style = new Region(this.style, this.fontProvider.createRun(this.fontProvider.getTitle(), font11.getAnchor(), font11.isBold(), font11.isItalic(), font11.isUnderlined()));
                        break;
                    case 0:
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "FONT_FACE_INDEX pb for tag :" + tag);
                        break;
                }
                break;
            case 0:
                break;
            // Returns to the base font with fixed values for the other Region fields and sets
            // sizeLevel to 0; the size phase below can still change both.
            case 4:
                this.style = new Region(this.baseFont,false,0,0xffffff,0,0);
                this.sizeLevel=0;
                break;
            default:
                Logger2.log(Logger2.LEVEL_ERROR, "FONT_ACTION_INDEX pb");
                break;
        }//end empty
        // Action 0 adjusts the Region and caret from stack values. Actions 8, 3 and 7 set
        // sizeLevel from the stack, and action 1 does the same and may also add indentation. Any
        // other action changes nothing.
        switch (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_SIZE_INDEX]) {
            case 0:
                // Only a positive value is applied, through the (Region, int) constructor.
                int valueHeight = stack.lookupValue((short)52);
                if(valueHeight >0){
                    this.style = new Region(this.style,valueHeight);
                }
                // A value other than -1 is unpacked: bit 30 is a flag, and bits 28 to 30 are set
                // when bit 31 is set and cleared otherwise. With the flag, the offset plus 3 is
                // always applied, so BIT_30 | 2 moves by 5. Without it, only offsets 1 to 7 apply,
                // so 4 moves by 4 and 9 is ignored.
                int value1=stack.lookupValue((short)109);
                if (value1 != -1) {
                    boolean bit30Val = (value1 & BIT_30) != 0;
                    int sign = (value1 & SIGN_BIT) != 0 ? value1 | BIT_28_AND_29 | BIT_30 : value1 & ( ~(BIT_28_AND_29 | BIT_30));
                    if (bit30Val) {
                        sign += 3;
                        this.style = new Region(this.style, TextNavigator.moveCaret(sign, this.style.getShape(), this.baseFont.getAnchor()));
                    } else if (sign > 0 && sign < 8) {
                        this.style = new Region(this.style, TextNavigator.moveCaret(sign, this.style.getShape(), this.baseFont.getAnchor()));
                    }
                }
                break;
            case 8:
                // The stack value maps to a size level: 17 gives 1, 18 gives 3, 19 gives 2, 20
                // gives 4 and 22 gives 5. A -1 takes the row's FONT_STYLE_INDEX entry, or 1 when
                // that entry is zero; any other value is logged and sizeLevel is kept.
                switch (stack.lookupValue((short) 51)) {
                    case 17:
                        this.sizeLevel = 1;
                        break;
                    case 18:
                        this.sizeLevel = 3;
                        break;
                    case 19:
                        this.sizeLevel = 2;
                        break;
                    case 20:
                        this.sizeLevel = 4;
                        break;
                    case 22:
                        this.sizeLevel = 5;
                        break;
                    case -1:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX] != 0) {
                            this.sizeLevel = StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX];
                            break;
                        } else {
                            this.sizeLevel = 1;
                            break;
                        }
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "unknow");
                        break;
                }
                break;
            case 3:
            case 7:
                // Same mapping as action 8.
                switch (stack.lookupValue((short) 51)) {
                    case 17:
                        this.sizeLevel = 1;
                        break;
                    case 18:
                        this.sizeLevel = 3;
                        break;
                    case 19:
                        this.sizeLevel = 2;
                        break;
                    case 20:
                        this.sizeLevel = 4;
                        break;
                    case 22:
                        this.sizeLevel = 5;
                        break;
                    case -1:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX] != 0) {
                            this.sizeLevel = StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX];
                            break;
                        } else {
                            this.sizeLevel = 1;
                            break;
                        }
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "unknow");
                        break;
                }
                break;
            case 1:
                // Same mapping, except that -1 with a zero FONT_STYLE_INDEX entry leaves sizeLevel
                // unchanged instead of setting 1.
                switch (stack.lookupValue((short) 51)) {
                    case 17:
                        this.sizeLevel = 1;
                        break;
                    case 18:
                        this.sizeLevel = 3;
                        break;
                    case 19:
                        this.sizeLevel = 2;
                        break;
                    case 20:
                        this.sizeLevel = 4;
                        break;
                    case 22:
                        this.sizeLevel = 5;
                        break;
                    case -1:
                        if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX] != 0) {
                            this.sizeLevel = StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_STYLE_INDEX];
                            break;
                        }
                        break;
                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "unknow");
                        break;
                }
                if (StyleStack.ACTION_TABLE[tagIndex][StyleStack.SIZE_DELTA_INDEX] > 0) {
                    short defaultSize = (short) StyleStack.ACTION_TABLE[tagIndex][StyleStack.DEFAULT_SIZE_INDEX];
                    // This local shadows the field and is copied into it below. It starts at the
                    // row's default size; kind 1 switches it to 1 when the stack holds 46 under
                    // key 66, and kind 2 fixes it at 100.
                    short fontSize = defaultSize;
                    if(StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_KIND_INDEX] ==1){
                        switch(stack.lookupValue((short) 66)) {
                            case 46:
                                fontSize = 1;
                                break;
                            default:fontSize=defaultSize;
                        }
                    }else if(StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_KIND_INDEX] ==2){
                        fontSize = 100;
                    }
                    // Adds delta times twice the base font's end value, so delta 2 and end 8 add
                    // 32; repeated tags keep accumulating.
                    indentWidth += StyleStack.ACTION_TABLE[tagIndex][StyleStack.SIZE_DELTA_INDEX] * (this.baseFont.getEnd() << 1);
                    this.kind = (short)StyleStack.ACTION_TABLE[tagIndex][StyleStack.FONT_KIND_INDEX];
                    this.fontSize = fontSize;
                }
                break;
            default:
                break;
        }
    }//end applyTag

    public Region getStyle() {
        return style;
    }

    public TextRun getFont() {
        return style.getShape();
    }

    public short getSizeLevel() {
        return sizeLevel;
    }

    public String getLink() {
        return link;
    }

    /**
     * Half of width, rounded down by the shift, but never more than indentWidth: width 100 with
     * indent 32 gives 32, and width 40 gives 20.
     */
    public int clampToIndent(int width) {
        return (width >> 1 > indentWidth) ? indentWidth : (width >> 1);
    }

    public short getKind() {
        return kind;
    }

    public short getFontSize() {
        return fontSize;
    }

    /**
     * The int is narrowed to short, so out-of-range values wrap: 70000 becomes 4464.
     */
    public void setSizeLevel(int newLevel) {
        sizeLevel = (short)newLevel;
    }
}//end TextState

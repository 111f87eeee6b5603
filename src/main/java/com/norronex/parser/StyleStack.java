/*
 * Keeps a stack of open tags, each entry pairing a tag code with either a fixed int or a
 * TextBuffer of attribute text that is parsed only when read. pushTag starts an entry with an
 * empty buffer, which peekData exposes for filling; pushTagValue stores a number instead.
 * peekValue and lookupValue turn either kind into an int through resolveValue, whose parse depends
 * on the tag code. The static ACTION_TABLE and TAG_ACTION_INDEX map tag codes to style actions.
 * copy builds a stack with its own copy of every entry.
 */
package com.norronex.parser;

import com.g.a.e.render.TextState;
import java.util.Stack;

public class StyleStack extends Stack
{
    /**
     * Sixteen 0xRRGGBB colours, reached through resolveValue: a matched named entity n from 1 to
     * 16 gives PALETTE[n - 1].
     */
    private static final int[] PALETTE = new int[] {
        0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF,
        0x800000, 0xFF0000, 0x800080, 0xFF00FF,
        0x008000, 0x00FF00, 0x808000, 0xFFFF00,
        0x000080, 0x0000FF, 0x008080, 0x00FFFF
    };

    /**
     * Either push sets it false and copy carries it over; popping entries does not set it back.
     */
    public boolean empty = true;

    /** Columns of ACTION_TABLE: what TextState.applyTag does for a tag. */
    public static final short FONT_ACTION_INDEX = 0;
    public static final short HEIGHT_ACTION_INDEX = 1;
    public static final short REPEAT_COUNT_INDEX = 2;
    public static final short BOLD_ACTION_INDEX = 3;
    public static final short BOLD_FLAG_INDEX = 4;
    public static final short ITALIC_ACTION_INDEX = 5;
    public static final short ITALIC_FLAG_INDEX = 6;
    public static final short UNDERLINE_ACTION_INDEX = 7;
    public static final short UNDERLINE_FLAG_INDEX = 8;
    public static final short STRIKE_OUT_ACTION_INDEX = 9;
    public static final short STRIKE_FLAG_INDEX = 10;
    public static final short FONT_FACE_INDEX = 11;
    public static final short FONT_FACE_ACTION_INDEX = 12;
    public static final short FONT_SIZE_INDEX = 13;
    public static final short FONT_STYLE_INDEX = 14;
    public static final short SIZE_DELTA_INDEX = 15;
    public static final short DEFAULT_SIZE_INDEX = 16;
    public static final short FONT_KIND_INDEX = 17;

    /**
     * One row a kind of tag. The font action 5 applies the height, bold, italic, underline,
     * strike-out, shift (6 up, 7 down) and face (2 the title font) columns, where action 3 sets the
     * flag of the next column and 4 goes back to the base font; the size action 0 reads the colour
     * and size attributes, 1 indents a list or quote by the delta and sets its kind (1 numbered, 2
     * bulleted) and number style, 2 does nothing.
     */
    public static final byte[][] ACTION_TABLE = {
        // font height count bold . italic . under . strike . shift face size style delta default kind
        { 5, 0, 0, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 0 b, strong
        { 5, 0, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 1 i, em, cite, dfn, var
        { 5, 0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 2 u, ins
        { 5, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 2, 0, 0, 0, 0 },  // 3 s, strike, del
        { 5, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 2, 0, 0, 0, 0 },  // 4 sup
        { 5, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 2, 0, 0, 0, 0 },  // 5 sub
        { 5, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 6 big
        { 5, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 7 small
        { 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0 },  // 8 tt, code, kbd, samp, pre
        { 5, 3, 3, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 9 h1
        { 5, 3, 2, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 10 h2
        { 5, 3, 1, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 11 h3
        { 5, 4, 0, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },  // 12 h4 to h6
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },  // 13 font
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 100, 2 },  // 14 ul
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1 },  // 15 ol
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0 }   // 16 blockquote, dl, dd
    };

    /** The ACTION_TABLE row of each tag code, -1 for a tag that changes no style. */
    public static final short[] TAG_ACTION_INDEX = new short[CharTable.CHAR_PROPERTIES.length];

    /**
     * Sized to CHAR_PROPERTIES, so any index that isValidIndex accepts can be looked up here. Each
     * pair is {tag code, ACTION_TABLE row}, and several codes share a row: 10, 11 and 12 all map
     * to row 12. A repeated code would keep only its last row.
     */
    static
    {
        // The fill must come first, so that codes missing from rows stay at -1.
        java.util.Arrays.fill(TAG_ACTION_INDEX, (short) -1);
        short[][] rows = {
            { 13, 0 }, { 29, 0 }, { 21, 1 }, { 19, 1 }, { 15, 1 }, { 18, 1 }, { 133, 1 },
            { 79, 2 }, { 22, 2 }, { 25, 3 }, { 28, 3 }, { 17, 3 }, { 27, 4 }, { 30, 5 },
            { 14, 6 }, { 26, 7 }, { 78, 8 }, { 16, 8 }, { 23, 8 }, { 135, 8 }, { 150, 8 },
            { 7, 9 }, { 8, 10 }, { 9, 11 }, { 10, 12 }, { 11, 12 }, { 12, 12 }, { 20, 13 },
            { 38, 14 }, { 39, 15 }, { 34, 16 }, { 41, 16 }, { 43, 16 }
        };
        for (int i = 0; i < rows.length; i++)
        {
            TAG_ACTION_INDEX[rows[i][0]] = rows[i][1];
        }
    }

    public StyleStack()
    {
    }

    /**
     * The new entry's value is -1, so it carries an empty TextBuffer. peekData returns that
     * buffer, so attribute text can be appended before peekValue or lookupValue parses it.
     */
    public void pushTag(short tagId)
    {
        empty = false;
        push(new Entry(tagId));
    }

    /**
     * A value of -1 builds the same kind of entry as pushTag. Any other value is returned by
     * resolveValue unchanged, whatever the tag code.
     */
    public void pushTagValue(short tagId, int value)
    {
        empty = false;
        push(new Entry(tagId, value));
    }

    /**
     * Index 0 is the bottom of the stack and size() - 1 is the top.
     */
    public short typeAt(int index)
    {
        Entry ev = (Entry) elementAt(index);
        return ev.type;
    }

    /**
     * Stack.peek throws EmptyStackException when the stack is empty; peekData and peekValue have
     * the same precondition.
     */
    public short peekType()
    {
        Entry ev = (Entry) peek();
        return ev.type;
    }

    /**
     * Null for an entry pushed with a value other than -1.
     */
    public TextBuffer peekData()
    {
        Entry ev = (Entry) peek();
        return ev.data;
    }

    public int peekValue()
    {
        return resolveValue((Entry) peek());
    }

    /**
     * Scans from the top down, so the innermost open tag with this code wins. A result of -1 means
     * either that no such entry exists or that its text did not resolve.
     */
    public int lookupValue(short tagId)
    {
        for (int i = size() - 1; i >= 0; i--)
        {
            Entry ev = (Entry) elementAt(i);
            if (ev.type == tagId)
            {
                return resolveValue(ev);
            }
        }
        return -1;
    }

    /**
     * Also searches innermost first and returns null when the code is absent. The matching entry
     * must hold text: one pushed with a number has null data, and calling toString on it throws
     * NullPointerException.
     */
    public String lookupText(short tagId)
    {
        for (int i = size() - 1; i >= 0; i--)
        {
            Entry ev = (Entry) elementAt(i);
            if (ev.type == tagId)
            {
                return ev.data.toString();
            }
        }
        return null;
    }

    // <editor-fold defaultstate="collapsed" desc=" Value Resolution ">
    private static int resolveValue(Entry ev)
    {
        if (ev.data == null)
        {
            return ev.value;
        }
        final TextBuffer line = ev.data;
        short[] temp = new short[] { -1 };
        // The trim acts on the entry's own buffer before work is built from it; every later
        // advance, setLength, trim and parseInt runs on work.
        line.trim(true, true);
        TextBuffer work = new TextBuffer(line);
        switch (ev.type)
        {
            // Plain numbers: this group and the next are both read by parseInt from offset 0.
            case 0x5a:
            case 0x3e:
            case 0x3f:
            case 0x80:
            case 0x81:
            case 0x3d:
            case 0x6e:
                return work.parseInt(0);
            case 0x82:
            case 0x59:
            case 0x69:
            case 0x83:
            case 0x25:
            case 0x3a:
            case 0x87:
                return work.parseInt(0);
            case 0x33:
            case 0x42:
                if (!HtmlEntities.matchNamedEntity(work, temp))
                {
                    return -1;
                }
                else
                {
                    return temp[0];
                }
            // Maps the entity code to a small number. 0x17 gives 0 and 0x19 gives 2 for both tags,
            // while 0x18 gives 1 and 0x1a gives 3 only under tag 0x5b; tag 0x7b gets -1 for those
            // two.
            case 0x5b:
            case 0x7b:
                if (!HtmlEntities.matchNamedEntity(work, temp))
                {
                    return -1;
                }
                switch (temp[0])
                {
                    case 0x17:
                        return 0x0;
                    case 0x1a:
                        if (ev.type == 0x7b)
                        {
                            return -1;
                        }
                        else
                        {
                            return 0x3;
                        }
                    case 0x18:
                        if (ev.type == 0x7b)
                        {
                            return -1;
                        }
                        else
                        {
                            return 0x1;
                        }
                    case 0x19:
                        return 0x2;
                    default:
                        return -1;
                }
            // Rejects an empty value, one starting with 'X' and any signed value, so only an
            // unsigned number reaches parseInt.
            case 0x3b:
                if (work.getLength() == 0 || work.charAt(0) == 'X')
                {
                    return -1;
                }
                if (work.charAt(0) == '+' || work.charAt(0) == '-')
                {
                    return -1;
                }
                return work.parseInt(0);
            case 0x34:
            case 0x35:
            case 0x88:
                // colour given as "#rgb", "#rrggbb" or a 1-based palette index
                if ((work.getLength() != 4 && work.getLength() != 7) || work.charAt(0) != '#')
                {
                    // A value not shaped like "#rgb" or "#rrggbb", such as "#12", falls back to a
                    // named entity, which must map into 1 to 16.
                    if (!HtmlEntities.matchNamedEntity(work, temp))
                    {
                        return -1;
                    }
                    if (temp[0] < 1 || temp[0] > 0x10)
                    {
                        return -1;
                    }
                    else
                    {
                        return PALETTE[temp[0] - 1];
                    }
                }
                // The short form doubles each digit: "#1a2" gives r1 = 1, g1 = 10, b1 = 2, and so
                // 0x11AA22.
                if (work.getLength() == 4)
                {
                    int r1 = CharClass.hexValue(work.charAt(1));
                    int g1 = CharClass.hexValue(work.charAt(2));
                    int b1 = CharClass.hexValue(work.charAt(3));
                    if (r1 == -1 || g1 == -1 || b1 == -1)
                    {
                        return -1;
                    }
                    else
                    {
                        return (r1 << 20) | (r1 << 16)
                            | (g1 << 12) | (g1 << 8)
                            | (b1 << 4) | b1;
                    }
                }
                else
                {
                    // The six digits are packed in the order they appear, so "#12ab34" gives
                    // 0x12AB34.
                    int r2 = CharClass.hexValue(work.charAt(1));
                    int g2 = CharClass.hexValue(work.charAt(2));
                    int b2 = CharClass.hexValue(work.charAt(3));
                    int r3 = CharClass.hexValue(work.charAt(4));
                    int g3 = CharClass.hexValue(work.charAt(5));
                    int b3 = CharClass.hexValue(work.charAt(6));
                    if (r2 == -1 || g2 == -1 || b2 == -1
                        || r3 == -1 || g3 == -1 || b3 == -1)
                    {
                        return -1;
                    }
                    else
                    {
                        return (r2 << 20) | (g2 << 16)
                            | (b2 << 12) | (r3 << 8)
                            | (g3 << 4) | b3;
                    }
                }
            case 0x36:
            case 0x37:
            case 0x7c:
            case 0x7d:
            case 0x7e:
            case 0x7f:
                // strips a leading sign and a "%", "pt"/"px" or "em" unit, then marks the unit in the result
                boolean isPercent;
                boolean isPoint;
                boolean isEm;
                boolean isNegative;
                boolean isPositive;
                int count = work.getLength();
                if (count != 0 && work.charAt(count - 1) == '%')
                {
                    isPercent = true;
                }
                else
                {
                    isPercent = false;
                }
                if (count >= 2
                    && Character.toLowerCase(work.charAt(count - 2)) == 'p'
                    && (Character.toLowerCase(work.charAt(count - 1)) == 't' || Character.toLowerCase(work.charAt(count - 1)) == 'x'))
                {
                    isPoint = true;
                }
                else
                {
                    isPoint = false;
                }
                if (count >= 2
                    && Character.toLowerCase(work.charAt(count - 2)) == 'e'
                    && Character.toLowerCase(work.charAt(count - 1)) == 'm')
                {
                    isEm = true;
                }
                else
                {
                    isEm = false;
                }
                if (count > 0 && Character.toLowerCase(work.charAt(0)) == '-')
                {
                    isNegative = true;
                }
                else
                {
                    isNegative = false;
                }
                if (count > 0 && Character.toLowerCase(work.charAt(0)) == '+')
                {
                    isPositive = true;
                }
                else
                {
                    isPositive = false;
                }
                // Trace for "-12px": count drops from 5 by 2 for the unit, then by 1 for the sign
                // with start set to 1. That leaves the two digits, which parse to 12 and are
                // negated to -12.
                if (isPercent)
                {
                    count--;
                }
                else if (isPoint || isEm)
                {
                    count -= 2;
                }
                int start = 0;
                if (isNegative || isPositive)
                {
                    start = 1;
                    count--;
                }
                work.advance(start);
                work.setLength(count);
                work.trim(false, true);
                int parsed = work.parseInt(0);
                if (isNegative)
                {
                    parsed = 0 - parsed;
                    // Clears the TextState.BIT_28_AND_29 and BIT_30 bits from the negated value
                    // before any unit marker is added.
                    parsed &= ~(TextState.BIT_28_AND_29 | TextState.BIT_30);
                }
                // "50%" gives 50 | BIT_29 and "2em" gives 2 | BIT_28. A "pt" or "px" value gets no
                // marker, so "12pt" resolves to a plain 12.
                if (isPercent)
                {
                    parsed |= TextState.BIT_29;
                }
                else if (isEm)
                {
                    parsed |= TextState.BIT_28;
                }
                return parsed;
            // "4" gives 4, while "+3" and "-2" give 3 and -2 with the marker bits cleared and then
            // TextState.BIT_30 set. Only a signed value carries BIT_30.
            case 0x6d:
            case 0x71:
                int length = work.getLength();
                if (length == 0)
                {
                    return -1;
                }
                boolean hasSign = false;
                int signedValue = 0;
                // signedValue becomes the offset passed to parseInt, which skips the sign
                // character.
                if (work.charAt(0) == '+' || work.charAt(0) == '-')
                {
                    hasSign = true;
                    signedValue++;
                    length--;
                }
                int g1Val = work.parseInt(signedValue);
                if (g1Val == -1)
                {
                    return -1;
                }
                if (hasSign)
                {
                    if (work.charAt(0) == '-')
                    {
                        g1Val = 0 - g1Val;
                    }
                    g1Val &= ~(TextState.BIT_28_AND_29 | TextState.BIT_30);
                    g1Val |= TextState.BIT_30;
                }
                return g1Val;
        }
        return -1;
    }
    // </editor-fold>

    public StyleStack copy()
    {
        // Every entry is duplicated rather than shared, each with its own TextBuffer. addElement
        // keeps the bottom-first order and leaves the copied empty value as it is.
        StyleStack result = new StyleStack();
        result.empty = empty;
        for (int i = 0; i < size(); i++)
        {
            Entry e = Entry.duplicate((Entry) elementAt(i));
            result.addElement(e);
        }
        return result;
    }

    // <editor-fold defaultstate="collapsed" desc=" Entry Inner Class ">
    private static class Entry
    {

        short type;
        /**
         * -1 marks a text entry; any other value is the entry's number.
         */
        int value = -1;
        /**
         * Non-null exactly when value is -1, as the constructor sets it.
         */
        TextBuffer data;

        private Entry(short tagId)
        {
            this(tagId, -1);
        }

        private Entry(short tagId, int value)
        {
            this.type = tagId;
            this.value = value;
            if (value == -1)
            {
                this.data = new TextBuffer();
            }
            else
            {
                this.data = null;
            }
        }

        private Entry copy()
        {
            // Going through the constructor gives a text entry a fresh empty buffer, which
            // appendBuffer then fills from this entry's buffer.
            Entry result = new Entry(type, value);
            if (data != null)
            {
                result.data.appendBuffer(data);
            }
            return result;
        }

        static Entry duplicate(Entry ev)
        {
            return ev.copy();
        }
    } // </editor-fold>

}

/*
 * Checks the CssColors conversions. CSS color text becomes eight ARGB hex digits, those digits
 * become CSS hex or rgba text again, and color text is parsed into a java.awt.Color.
 */
package com.amazon.yjhtmlmapper.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.yjhtmlmapper.errors.MappingException;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class CssColorsTest
{
    @Test
    void cssColorsBecomeArgbHexDigits() throws Exception
    {
        assertEquals("ffff0000", CssColors.toArgbHexString("Red", ","));
        // Short hex doubles each digit, so #123 becomes 112233 behind an opaque ff alpha.
        assertEquals("ff112233", CssColors.toArgbHexString("#123", ","));
        assertEquals("ff0a0b0c", CssColors.toArgbHexString("#0a0b0c", ","));
        // Alpha comes first: 0.5 times 255 is 127.5, written as 80 hex (128), followed by the
        // three color bytes.
        assertEquals("800000ff", CssColors.toArgbHexString("rgba(0, 0, 255, 0.5)", ","));
        assertEquals("ff00ff00", CssColors.toArgbHexString("hsl(120, 100%, 50%)", ","));
        assertEquals("00000000", CssColors.toArgbHexString("transparent", ","));
        // none comes back unchanged, and a length that is no color gives an empty string. A
        // malformed rgb call throws instead.
        assertEquals("none", CssColors.toArgbHexString("none", ","));
        assertEquals("", CssColors.toArgbHexString("2px", ","));
        assertThrows(MappingException.class, () -> CssColors.toArgbHexString("rgb(1, x, 3)", ","));
    }

    @Test
    void argbDigitsBecomeCssText() throws Exception
    {
        assertEquals("#ff0000", CssColors.toHexString("ff0000", false));
        // Without the alpha flag, the alpha byte 80 is dropped and only the color digits remain.
        assertEquals("#0000ff", CssColors.toHexString("800000ff", false));
        // With the flag, alpha 80 hex is 128/255, written as 0.502.
        assertEquals("rgba(0,0,255,0.502)", CssColors.toHexString("800000ff", true));
        // An opaque ff alpha gives plain hex even when alpha output is asked for.
        assertEquals("#00ff00", CssColors.toHexString("ff00ff00", true));
        // Text that is not hex digits gives null rather than an exception.
        assertNull(CssColors.toHexString("zz", true));
        // 50.2% of 255 is about 128, which is 80 hex, so packArgb puts 80 in front of 112233.
        assertEquals(0x80112233L, CssColors.packArgb(CssColors.parseColor("rgba(17,34,51,50.2%)", ",")));
        assertEquals(new Color(255, 165, 0), CssColors.parseColor("orange", ","));
        assertThrows(MappingException.class, () -> CssColors.parseColor("not-a-color", ","));
    }
}

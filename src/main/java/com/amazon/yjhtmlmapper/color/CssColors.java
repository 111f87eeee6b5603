/*
 * Converts between CSS color text and YJ colors held as ARGB hex digits. Parsing trims and
 * lower-cases the text. It then tries, in order, "transparent", the named-color table, # hex forms
 * and the rgb/rgba/hsl/hsla functions, and each yields a java.awt.Color or null. parseColor and
 * toArgbHexString turn that null into an exception or an empty string. toHexString and
 * toRgbaString go the other way: fromArgbHex rebuilds a Color from the digits before formatting.
 */
package com.amazon.yjhtmlmapper.color;

import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts CSS color text (named colors, #rgb, #rrggbb, #rrggbbaa, rgb(), rgba(), hsl(), hsla()) to the
 * ARGB form of YJ color values, and YJ colors, given as the hex digits of their ARGB value, back to CSS.
 */
public class CssColors {
    /**
     * Full alpha and also the top of every channel range, which is why clamp uses it.
     */
    public static final int OPAQUE_ALPHA = 255;

    /**
     * CSS color name to its six-digit RGB value, filled once by the static block.
     */
    private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();

    static {
        String names = "aliceblue f0f8ff antiquewhite faebd7 aqua 00ffff aquamarine 7fffd4 azure f0ffff beige f5f5dc "
            + "bisque ffe4c4 black 000000 blanchedalmond ffebcd blue 0000ff blueviolet 8a2be2 brown a52a2a burlywood deb887 "
            + "cadetblue 5f9ea0 chartreuse 7fff00 chocolate d2691e coral ff7f50 cornflowerblue 6495ed cornsilk fff8dc "
            + "crimson dc143c cyan 00ffff darkblue 00008b darkcyan 008b8b darkgoldenrod b8860b darkgray a9a9a9 "
            + "darkgreen 006400 darkgrey a9a9a9 darkkhaki bdb76b darkmagenta 8b008b darkolivegreen 556b2f darkorange ff8c00 "
            + "darkorchid 9932cc darkred 8b0000 darksalmon e9967a darkseagreen 8fbc8f darkslateblue 483d8b "
            + "darkslategray 2f4f4f darkslategrey 2f4f4f darkturquoise 00ced1 darkviolet 9400d3 deeppink ff1493 "
            + "deepskyblue 00bfff dimgray 696969 dimgrey 696969 dodgerblue 1e90ff firebrick b22222 floralwhite fffaf0 "
            + "forestgreen 228b22 fuchsia ff00ff gainsboro dcdcdc ghostwhite f8f8ff gold ffd700 goldenrod daa520 "
            + "gray 808080 green 008000 greenyellow adff2f grey 808080 honeydew f0fff0 hotpink ff69b4 indianred cd5c5c "
            + "indigo 4b0082 ivory fffff0 khaki f0e68c lavender e6e6fa lavenderblush fff0f5 lawngreen 7cfc00 "
            + "lemonchiffon fffacd lightblue add8e6 lightcoral f08080 lightcyan e0ffff lightgoldenrodyellow fafad2 "
            + "lightgray d3d3d3 lightgreen 90ee90 lightgrey d3d3d3 lightpink ffb6c1 lightsalmon ffa07a "
            + "lightseagreen 20b2aa lightskyblue 87cefa lightslategray 778899 lightslategrey 778899 "
            + "lightsteelblue b0c4de lightyellow ffffe0 lime 00ff00 limegreen 32cd32 linen faf0e6 magenta ff00ff "
            + "maroon 800000 mediumaquamarine 66cdaa mediumblue 0000cd mediumorchid ba55d3 mediumpurple 9370db "
            + "mediumseagreen 3cb371 mediumslateblue 7b68ee mediumspringgreen 00fa9a mediumturquoise 48d1cc "
            + "mediumvioletred c71585 midnightblue 191970 mintcream f5fffa mistyrose ffe4e1 moccasin ffe4b5 "
            + "navajowhite ffdead navy 000080 oldlace fdf5e6 olive 808000 olivedrab 6b8e23 orange ffa500 "
            + "orangered ff4500 orchid da70d6 palegoldenrod eee8aa palegreen 98fb98 paleturquoise afeeee "
            + "palevioletred db7093 papayawhip ffefd5 peachpuff ffdab9 peru cd853f pink ffc0cb plum dda0dd "
            + "powderblue b0e0e6 purple 800080 rebeccapurple 663399 red ff0000 rosybrown bc8f8f royalblue 4169e1 "
            + "saddlebrown 8b4513 salmon fa8072 sandybrown f4a460 seagreen 2e8b57 seashell fff5ee sienna a0522d "
            + "silver c0c0c0 skyblue 87ceeb slateblue 6a5acd slategray 708090 slategrey 708090 snow fffafa "
            + "springgreen 00ff7f steelblue 4682b4 tan d2b48c teal 008080 thistle d8bfd8 tomato ff6347 "
            + "turquoise 40e0d0 violet ee82ee wheat f5deb3 white ffffff whitesmoke f5f5f5 yellow ffff00 "
            + "yellowgreen 9acd32";
        // The text is space-separated pairs of a name and six hex digits.
        String[] tokens = names.split(" ");
        // Reads two tokens at a time; the i + 1 bound means a lone trailing name would be skipped
        // rather than overrun the array.
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            NAMED_COLORS.put(tokens[i], Integer.parseInt(tokens[i + 1], 16));
        }
    }

    /**
     * Parses CSS color text; the separator is the one between the arguments of rgb(), rgba(), hsl() and
     * hsla().
     *
     * @throws MappingException when the text is not a color
     */
    public static Color parseColor(String text, String separator) throws MappingException {
        // Null text gets no parse attempt and ends in the same exception as text that is not a
        // color.
        Color color = text == null ? null : parse(text.trim().toLowerCase(Locale.ENGLISH), separator);
        if (color == null) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Not a color: " + text);
        }
        return color;
    }

    /**
     * The hex digits of the ARGB value of a CSS color; "none" stays "none", and text that is not a color
     * gives an empty string.
     *
     * @throws MappingException when a functional color such as rgb() has arguments that can not be read
     */
    public static String toArgbHexString(String text, String separator) throws MappingException {
        if (text == null) {
            return "";
        }
        String value = text.trim().toLowerCase(Locale.ENGLISH);
        // The NONE value is returned as it is, before any parsing.
        if (StyleConstants.NONE.equals(value)) {
            return value;
        }
        Color color = parse(value, separator);
        if (color == null) {
            // Failed functional syntax, such as "rgb(1,2)" with two arguments, throws. A word that
            // is simply unknown, such as "foo", quietly gives "".
            if (value.contains(StyleConstants.OPEN_PAREN)) {
                throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Invalid color: " + text);
            }
            return "";
        }
        // Always eight lower-case digits with alpha first; for example, red at alpha 128 gives
        // "80ff0000".
        return String.format(Locale.ENGLISH, "%08x", packArgb(color));
    }

    public static long packArgb(Color color) {
        // Alpha is shifted as a long so a value of 128 or more gives a positive number; as an int,
        // 255 << 24 would be negative and would print sign-extended.
        return ((long) color.getAlpha() << 24) | ((long) color.getRed() << 16) | (color.getGreen() << 8)
            | color.getBlue();
    }

    /**
     * CSS text of a YJ color given as the hex digits of its ARGB value; up to six digits count as opaque.
     * With keepAlpha a color that is not opaque is written as rgba(), else as #rrggbb. Null when the digits
     * are not hex.
     */
    public static String toHexString(String argbHex, boolean keepAlpha) {
        // A null from fromArgbHex, caused by empty, too long or non-hex input, passes straight
        // through.
        Color color = fromArgbHex(argbHex);
        if (color == null) {
            return null;
        }
        // Only a color that isn't opaque and has keepAlpha set becomes rgba(); otherwise alpha is
        // dropped, so "80ff0000" gives "#ff0000".
        if (keepAlpha && color.getAlpha() != OPAQUE_ALPHA) {
            return toRgbaString(argbHex);
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * rgba() text of a YJ color given as the hex digits of its ARGB value; null when the digits are not hex.
     */
    public static String toRgbaString(String argbHex) {
        Color color = fromArgbHex(argbHex);
        if (color == null) {
            return null;
        }
        // Alpha becomes a fraction of 255 with up to three decimals; for example, "80ff0000" gives
        // "rgba(255,0,0,0.502)".
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
            + formatNumber(color.getAlpha() / (double) OPAQUE_ALPHA) + ")";
    }

    private static Color fromArgbHex(String argbHex) {
        // Eight digits is the most an ARGB value can have, and it also keeps parseLong far from
        // overflow.
        if (argbHex == null || argbHex.isEmpty() || argbHex.length() > 8) {
            return null;
        }
        long value;
        try {
            value = Long.parseLong(argbHex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        // Six digits or fewer carry no alpha and count as opaque; "ff0000" gives opaque red, and
        // "f" gives opaque blue 15.
        int alpha = argbHex.length() <= 6 ? OPAQUE_ALPHA : (int) ((value >> 24) & 0xff);
        return new Color((int) ((value >> 16) & 0xff), (int) ((value >> 8) & 0xff), (int) (value & 0xff), alpha);
    }

    /**
     * Expects text that is already trimmed and lower-cased; both callers do that first.
     */
    private static Color parse(String value, String separator) {
        if (value.isEmpty()) {
            return null;
        }
        if ("transparent".equals(value)) {
            // Fully transparent black.
            return new Color(0, 0, 0, 0);
        }
        Integer named = NAMED_COLORS.get(value);
        if (named != null) {
            // The one-int Color constructor ignores alpha bits, so every named color is opaque.
            return new Color(named);
        }
        if (value.startsWith("#")) {
            // The # is removed and the digit count picks the form.
            return parseHex(value.substring(1));
        }
        int open = value.indexOf('(');
        // The text must have a name before "(" and end with ")"; anything else falls through to
        // null.
        if (open > 0 && value.endsWith(")")) {
            String function = value.substring(0, open).trim();
            // The separator is used as a regular expression by split, and a null separator means a
            // comma; for example, "rgb(255,0,0)" splits into three arguments.
            String[] args = value.substring(open + 1, value.length() - 1).split(separator == null ? "," : separator);
            try {
                // Accepts three or four arguments under either name, so "rgb" with four arguments
                // also carries alpha.
                if ((function.equals("rgb") || function.equals("rgba")) && (args.length == 3 || args.length == 4)) {
                    return new Color(channel(args[0]), channel(args[1]), channel(args[2]), alpha(args, 3));
                }
                if ((function.equals("hsl") || function.equals("hsla")) && (args.length == 3 || args.length == 4)) {
                    // A trailing "deg" is removed and the hue is turned into a fraction of a full
                    // turn; for example, 120 gives about 0.333.
                    float hue = Float.parseFloat(args[0].trim().replace("deg", "")) / 360f;
                    // Subtracting the floor wraps the hue into the range from 0 up to but not
                    // including 1; for example, -90deg gives -0.25, which becomes 0.75, and 450deg
                    // gives 1.25, which becomes 0.25.
                    int rgb = hslToRgb(hue - (float) Math.floor(hue), percent(args[1]), percent(args[2]));
                    return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, alpha(args, 3));
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Color parseHex(String hex) {
        try {
            switch (hex.length()) {
                case 3:
                case 4:
                    int[] c = new int[4];
                    // Alpha defaults to 15 so the three-digit form comes out opaque once
                    // multiplied by 17.
                    c[3] = 15;
                    for (int i = 0; i < hex.length(); i++) {
                        c[i] = Integer.parseInt(hex.substring(i, i + 1), 16);
                    }
                    // Each digit is doubled by multiplying by 17 (0x11); for example, "f0a" gives
                    // 255, 0, 170 with alpha 255.
                    return new Color(c[0] * 17, c[1] * 17, c[2] * 17, c[3] * 17);
                case 6:
                    // Six digits are read as RGB, and the constructor makes them opaque.
                    return new Color(Integer.parseInt(hex, 16));
                case 8:
                    long v = Long.parseLong(hex, 16);
                    // CSS puts alpha last (rrggbbaa), unlike the alpha-first YJ digits; for
                    // example, "ff000080" is red at alpha 128.
                    return new Color((int) (v >> 24) & 0xff, (int) (v >> 16) & 0xff, (int) (v >> 8) & 0xff, (int) v & 0xff);
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int channel(String arg) {
        String value = arg.trim();
        // A percentage is scaled to 0..255; for example, "50%" gives 127.5, which rounds to 128. A
        // plain number is used as it is.
        double number = value.endsWith("%") ? percent(value) * 255 : Double.parseDouble(value);
        // Out-of-range input is pulled back, so "300" gives 255 and "-5" gives 0.
        return clamp((int) Math.round(number));
    }

    private static int alpha(String[] args, int index) {
        // With no fourth argument the color is opaque.
        if (args.length <= index) {
            return OPAQUE_ALPHA;
        }
        String value = args[index].trim();
        // Alpha is a fraction, either given plainly or as a percentage; for example, "0.5" and
        // "50%" both give 128 after rounding.
        double number = value.endsWith("%") ? percent(value) : Double.parseDouble(value);
        return clamp((int) Math.round(number * OPAQUE_ALPHA));
    }

    private static float percent(String arg) {
        String value = arg.trim();
        // Divides by 100 whether or not a percent sign is present, so "50" and "50%" both give
        // 0.5.
        return Float.parseFloat(value.endsWith("%") ? value.substring(0, value.length() - 1) : value) / 100f;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(OPAQUE_ALPHA, value));
    }

    private static int hslToRgb(float h, float s, float l) {
        // Standard HSL to RGB: q and p are the upper and lower bounds the channels move between.
        // For example, full saturation at l = 0.5 gives q = 1 and p = 0.
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;
        // The three channels sample the same curve a third of a turn apart. For hsl(0,100%,50%),
        // red reads t = 1/3 and gets q, which gives 255. Green reads t = 0 and gets 0. Blue wraps
        // to about 2/3 and gets about 0, so the result is pure red.
        int r = clamp(Math.round(hue(p, q, h + 1f / 3) * 255));
        int g = clamp(Math.round(hue(p, q, h) * 255));
        int b = clamp(Math.round(hue(p, q, h - 1f / 3) * 255));
        return (r << 16) | (g << 8) | b;
    }

    private static float hue(float p, float q, float t) {
        // Wraps t back into 0..1 after the ±1/3 offsets in hslToRgb.
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        // Rising edge over the first sixth of the turn, flat top until one half, falling edge
        // until two thirds, then the floor p.
        if (t < 1f / 6) {
            return p + (q - p) * 6 * t;
        }
        if (t < 1f / 2) {
            return q;
        }
        if (t < 2f / 3) {
            return p + (q - p) * (2f / 3 - t) * 6;
        }
        return p;
    }

    private static String formatNumber(double value) {
        String text = String.format(Locale.ENGLISH, "%.3f", value);
        // Trailing zeros are removed, then a bare point: "0.502" stays as it is, "1.000" becomes
        // "1" and "0.000" becomes "0".
        return text.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}

package com.amazon.css;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A colour read from a CSS or HTML colour value: a colour name, #rgb, #rrggbb or rgb(r, g, b)
 * with numbers or percentages.
 */
public class CssColor extends Color {

    private static final long serialVersionUID = 1L;

    /** Perceived brightness (0-255) below which a colour counts as dark. */
    private static final double DARK_LIMIT = 64.0;

    private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();

    static {
        // Pairs of name and six hex digits; the array must have even length, as the loop reads two
        // at a time.
        String[] names = {"black", "000000", "silver", "c0c0c0", "gray", "808080", "grey", "808080",
            "white", "ffffff", "maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff",
            "green", "008000", "lime", "00ff00", "olive", "808000", "yellow", "ffff00", "navy", "000080",
            "blue", "0000ff", "teal", "008080", "aqua", "00ffff", "orange", "ffa500", "darkgray", "a9a9a9",
            "darkgrey", "a9a9a9", "dimgray", "696969", "dimgrey", "696969", "lightgray", "d3d3d3",
            "lightgrey", "d3d3d3", "darkblue", "00008b", "darkred", "8b0000", "darkgreen", "006400", "brown", "a52a2a"};
        for (int i = 0; i < names.length; i += 2) {
            NAMES.put(names[i], Integer.parseInt(names[i + 1], 16));
        }
    }

    public CssColor(int red, int green, int blue) {
        super(red, green, blue);
    }

    /**
     * Reads the value; separators are the characters that may part the numbers of rgb(...).
     *
     * @return the colour, or null when the value is empty or not a colour
     */
    public static CssColor parse(String value, String separators) {
        if (value == null) {
            return null;
        }
        // Lower-cased first, so names and hex digits match in any case.
        String text = value.trim().toLowerCase();
        if (text.endsWith("!important")) {
            text = text.substring(0, text.length() - "!important".length()).trim();
        }
        // Names are looked up before the hex forms; a value with a trailing !important is matched
        // once that is stripped.
        if (NAMES.containsKey(text)) {
            return fromRgb(NAMES.get(text));
        }
        if (text.matches("#[0-9a-f]{6}")) {
            return fromRgb(Integer.parseInt(text.substring(1), 16));
        }
        // The short form doubles each digit: #abc reads as #aabbcc.
        if (text.matches("#[0-9a-f]{3}")) {
            StringBuilder full = new StringBuilder();
            for (char c : text.substring(1).toCharArray()) {
                full.append(c).append(c);
            }
            return fromRgb(Integer.parseInt(full.toString(), 16));
        }
        // Any function starting with rgb passes, so rgba(...) is read too; only the first three
        // numbers count.
        if (text.startsWith("rgb") && text.endsWith(")") && text.indexOf('(') > 0) {
            String inner = text.substring(text.indexOf('(') + 1, text.length() - 1);
            // Runs of whitespace and of the given separators (a comma when none are given) part
            // the numbers.
            String[] parts = inner.split("[\\s" + java.util.regex.Pattern.quote(separators == null ? "," : separators) + "]+");
            if (parts.length < 3) {
                return null;
            }
            int[] rgb = new int[3];
            try {
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    // A percentage is scaled to 0-255: 50% is 127.5 and rounds to 128.
                    double number = part.endsWith("%")
                        ? Double.parseDouble(part.substring(0, part.length() - 1)) * 255 / 100
                        : Double.parseDouble(part);
                    // Out-of-range numbers are clamped: 300 reads as 255 and -5 as 0.
                    rgb[i] = (int) Math.max(0, Math.min(255, Math.round(number)));
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return new CssColor(rgb[0], rgb[1], rgb[2]);
        }
        return null;
    }

    /**
     * Whether the colour is dark enough to read as black text; null is not dark.
     */
    public static boolean isDark(Color color) {
        if (color == null) {
            return false;
        }
        // Weighted brightness: navy (0,0,128) gives about 14.6, dark; gray (128,128,128) gives
        // 128, not dark.
        return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() < DARK_LIMIT;
    }

    private static CssColor fromRgb(int rgb) {
        // Unpacks 0xRRGGBB into its three bytes.
        return new CssColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }
}

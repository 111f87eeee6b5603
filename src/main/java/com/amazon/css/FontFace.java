package com.amazon.css;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FontFace {
    public final String fontFamily;
    public final String fontStretch;
    public final String fontStyle;
    public final String fontWeight;
    public final String fontSize;
    public final String fontFile;
    public final String parentFontSize;

    public final static String NORMAL = "normal";
    private final static HashSet<String> ABSOLUTE_UNITS = new HashSet<String>(Arrays.asList(
        new String[] {"em", "cm", "mm", "in", "pt", "pc", "px", "ex", "rem"}
    ));
    private final static List<String> FONT_SIZE_KEYWORDS = Arrays.asList(
        new String[] {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"}
    );

    public FontFace(String fontFamily, String fontStyle, String fontWeight, String fontStretch, String fontSize, 
                    String parentFontSize, String fontFile) 
    {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.fontWeight = fontWeight;
        this.fontStretch = fontStretch;
        this.fontSize = fontSize;
        this.parentFontSize = parentFontSize;
        this.fontFile = fontFile;
    }

    public FontFace(String fontFamily, String fontStyle, String fontWeight, String fontStretch, String fontSize,
                    String fontFile)
    {
        // Without a separate parent size, the face's own size is used as the parent size.
        this(fontFamily, fontStyle, fontWeight, fontStretch, fontSize, fontSize, fontFile);
    }

    @Override
    public String toString() {
        return "FontFace [fontFamily=" + fontFamily + ", fontStretch=" + fontStretch + ", fontStyle=" + fontStyle
                + ", fontWeight=" + fontWeight + ", fontSize=" + fontSize + ", fontFile=" + fontFile + "]";
    }

    /**
     * Checks all declared faces for matches of family, style, weight, stretch
     */
    public Set<FontFace> getMatchingFaces(Map<String, Set<FontFace>> faces) {

        // The "" key holds all declared faces; without it there is nothing to match, and an empty
        // set is returned.
        if (null == faces || !faces.containsKey("")) {
            return new LinkedHashSet<FontFace>(1);
        }
        // A copy is made so that retainAll narrows only this result and not the shared set in the
        // map.
        Set<FontFace> matchingFaces = new LinkedHashSet<FontFace>(faces.get(""));
        retainMatching("font-stretch", fontStretch, faces, matchingFaces); 
        retainMatching("font-style", fontStyle, faces, matchingFaces);
        retainMatching("font-weight", fontWeight, faces, matchingFaces);
        return matchingFaces;
    }

    /**
     * From CSS level 2:
     * Absolute font sizes (xx-small, x-small, small, medium, large, x-large, xx-large) are not inherited:
     * when resolving computed values, user agents must remember the computed keyword (or the user's
     * explicit size), not the resulting length value. To do this user agents could maintain both a
     * computed value (a number) and a specified value for rendering and a computed value (the keyword)
     * for inheritance, or they could maintain the specified value plus inheritance level.
     * Relative font sizes (smaller, larger) must be computed when inherited.
     * Child elements must inherit the computed value of font-size rather than the specified value.
     */
    public String resolveSize(String size, String parentRemSize) {
        String resolvedSize = size;
        // This test also catches "rem", which ends in "em". For example, "1.5em" with a parent of
        // "12px" gives "18.00px", and "50%" with "2.00em" gives "1.00em".
        if (size.endsWith("em") || size.endsWith("%")) {
            resolvedSize = parentFontSize;
            if (size.endsWith("rem")) {
                resolvedSize = parentRemSize;
            }
            double parentValue = parseNumber(resolvedSize);
            String parentUnit = getUnit(resolvedSize);
            // If the parent has no recognised unit, the size is returned as given.
            if (!parentUnit.isEmpty()) {
                double sizeValue = parseNumber(size);
                resolvedSize = String.format(Locale.ROOT, "%3.2f%s", parentValue * sizeValue, parentUnit);
            } else {
                resolvedSize = size;
            }
        } else if (size.equals("smaller") || size.equals("larger")) {
            String p = parentFontSize;
            // A parent of "1.00em" or an empty parent is treated as medium. A parent that is
            // neither of these nor a keyword leaves "smaller" and "larger" unresolved.
            if (p.isEmpty() || p.equals("1.00em")) {
                p = "medium"; // Defaults to medium if parent didn't specify
            }
            int i = FONT_SIZE_KEYWORDS.indexOf(p);
            if (i == -1) {
                resolvedSize = size;
            } else {
                // Step smaller or larger in keyword size
                if (size.equals("smaller")) {
                    --i;
                } else {
                    ++i;
                }
                // Clip to the len of fontSizes
                i = Math.min(Math.max(0, i), 6);
                resolvedSize = FONT_SIZE_KEYWORDS.get(i);
            }
        }
        return resolvedSize;
    }

    /**
     * Parses the number part of a css value, supports rem as a suffix
     */
    private double parseNumber(String value) {
        if (value.isEmpty()) {
            // An empty value counts as a factor of 1, which matches getUnit returning "em" for an
            // empty value.
            return 1; // No given size means default size is inherited
        }
        // Any other value is assumed to have a two-letter unit. A unitless "12" is therefore read
        // as "1" scaled, not 12.
        int skip = 2;
        boolean isPercent = false;
        if (value.endsWith("rem")) {
            skip = 3;
        } else if (value.endsWith("%")) {
            skip = 1;
            isPercent = true;
        }
        int n = value.length();
        if (n < skip + 1) {
            return 0;
        }
        String part = value.substring(0, n - skip);
        char last = part.charAt(n - skip - 1);
        double number = 0;
        // Returns 0 if the part before the unit doesn't end in a digit or a point, for example for
        // "auto".
        if (last == '.' || last >= '0' && last <= '9') {
            try {
                number = Double.valueOf(part);
            } catch (Exception ionse) {
                number = 0;
            }
        }
        if (isPercent) {
            number = number / 100d;
        }
        return number;
    }

    /**
     * Gets the value's unit, e.g. em or rem
     */
    private String getUnit(String value) {
        if (value.isEmpty()) {
            return "em";
        }
        int n = value.length();
        // A value shorter than three characters, such as "em" or "5%", has no unit here.
        if (n < 3) {
            return "";
        }
        String part = value.substring(n - 3, n);
        if (part.equals("rem")) {
            return part;
        }
        part = value.substring(n - 2, n);
        if (ABSOLUTE_UNITS.contains(part)) {
            return part;
        }
        return "";
    }

    private static void retainMatching(String property, String value, Map<String, Set<FontFace>> faces,
            Set<FontFace> matchingFaces)
    {
        if (value == null || value.isEmpty()) {
            // A missing value matches the faces declared as "normal".
            value = "normal";
        }
        // Keys have the form "property:value", for example "font-weight:bold". If no face declares
        // that value, the set is left unnarrowed rather than emptied.
        Set<FontFace> propertyFaces = faces.get(property + ":" + value);
        faces.keySet();
        if (propertyFaces != null) {
            matchingFaces.retainAll(propertyFaces);
        }
    }
}

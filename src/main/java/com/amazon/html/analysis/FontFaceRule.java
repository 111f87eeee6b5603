package com.amazon.html.analysis;

/**
 * One @font-face rule the preprocessor found on a page: its family and the font's location (its
 * src value); the stylesheet, style, weight and stretch it declares are not kept.
 */
public class FontFaceRule {

    private final String family;
    private final String location;

    public FontFaceRule(String cssPath, String family, String location, String style, String weight, String stretch) {
        this.family = family;
        this.location = location;
    }

    public String getFamily() {
        return family;
    }

    public String getLocation() {
        return location;
    }
}

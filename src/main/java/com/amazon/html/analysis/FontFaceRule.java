package com.amazon.html.analysis;

/**
 * One @font-face rule the preprocessor found on a page: the stylesheet that declares it (the font's
 * resource id), its family, the font's location (its src value) and the style, weight and stretch it
 * declares.
 */
public class FontFaceRule {

    /**
     * Set from the cssPath argument: the declaring stylesheet's path serves as the font's resource
     * id.
     */
    private final String resourceId;
    private final String family;
    private final String location;
    private final String style;
    private final String weight;
    private final String stretch;

    /**
     * Values are kept as the strings given, with no parsing, trimming or null checks. Style,
     * weight and stretch stay raw CSS text.
     */
    public FontFaceRule(String cssPath, String family, String location, String style, String weight, String stretch) {
        this.resourceId = cssPath;
        this.family = family;
        this.location = location;
        this.style = style;
        this.weight = weight;
        this.stretch = stretch;
    }

    public String getFamily() {
        return family;
    }

    public String getLocation() {
        return location;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getStyle() {
        return style;
    }

    public String getWeight() {
        return weight;
    }

    public String getStretch() {
        return stretch;
    }
}

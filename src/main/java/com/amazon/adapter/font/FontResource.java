package com.amazon.adapter.font;

import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;

import org.apache.commons.lang3.StringUtils;

/**
 * A font resource, created from font-face style definitions.
 */
public class FontResource {

    private String filePath;
    private final String family;
    private FontWeight weight;
    private FontStretch stretch;
    private FontStyle style;
    private String prefix;
    private final String sourceFile;
    private final String sourceName;

    /**
     * Initializes the resource with the minimum required parameters.
     *
     * @param family font family name
     * @param destinationPath path of the resource file
     * @param sourcePath path of the original font file
     * @param sourceName name of the original font file
     */
    public FontResource(final String family, final String destinationPath, String sourcePath, String sourceName)
    {
        this.filePath = destinationPath;
        this.family = family;
        this.sourceFile = sourcePath;
        this.sourceName = sourceName;
        // The prefix is empty rather than null so getDisplayName can test it without a null check.
        this.prefix = "";
        this.stretch = null;
        this.style = null;
        this.weight = null;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Sets the font weight.
     *
     * @param w font weight
     */
    public void setWeight(final FontWeight w) {
        this.weight = w;
    }

    /**
     * Sets the font stretch.
     *
     * @param s font stretch
     */
    public void setStretch(final FontStretch s) {
        this.stretch = s;
    }

    /**
     * Sets the font style.
     *
     * @param s font style
     */
    public void setStyle(final FontStyle s) {
        this.style = s;
    }

    /**
     * Sets the prefix used for this font resource.
     *
     * @param prefix unique name
     */
    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    /**
     * Gets the font family name.
     *
     * @return font family name
     */
    public String getFamily() {
        return this.family;
    }

    /**
     * Gets the font weight.
     *
     * @return font weight
     */
    public FontWeight getWeight() {
        return this.weight;
    }

    /**
     * Gets the path of the font resource.
     *
     * @return filePath path
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Gets the font stretch.
     *
     * @return font stretch
     */
    public FontStretch getStretch() {
        return this.stretch;
    }

    /**
     * Gets the font style.
     *
     * @return font style
     */
    public FontStyle getStyle() {
        return this.style;
    }

    /**
     * Gets the font prefix (if any).
     *
     * @return font family prefix
     */
    public String getPrefix() {
        return this.prefix;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * Gives "prefix-family", or just the family when the prefix is empty. For example prefix "A,B"
     * with family "Serif" gives "AB-Serif". Commas are removed from the prefix only.
     */
    public String getDisplayName() {
    	final StringBuilder buf = new StringBuilder();
    	if (!StringUtils.isEmpty(this.prefix)) {
    		buf.append(stripCommas(this.prefix)).append("-");
    	}
    	buf.append(this.family);
    	return buf.toString();
	}

    public String stripCommas(final String name) {
        return name.replace(",", "");
    }

}

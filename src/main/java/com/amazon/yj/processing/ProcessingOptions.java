/*
 * Mutable set of boolean switches, all false by default, that ProcessorChainFactory reads when it
 * chooses and configures validators; the whole object is also passed to
 * FloatingContainerValidator.
 */
package com.amazon.yj.processing;

public class ProcessingOptions {

    /**
     * When true, the factory switches the EmptyContainerValidator on; when false, that validator
     * is still added but disabled.
     */
    private boolean preserveStyles = false;
    private boolean convertFootnotes = false;
    private boolean convertTables = false;
    /**
     * Passed to TableValidator as its first constructor argument.
     */
    private boolean stripLinks = false;
    private boolean useDefaults = false;
    private boolean includeMetadata = false;
    /**
     * When true, LanguageScriptValidator is left out of the reflowable chain.
     */
    private boolean skipImages = false;
    /**
     * When true, InlineSpaceValidator is left out of the reflowable chain.
     */
    private boolean flattenNesting = false;
    private boolean keepWhitespace = false;

    /**
     * Unlike the other flags, this one is public and can be set directly as well as through
     * setEnabled; when true, the factory adds a StyleValidator for reflowable books.
     */
    public boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPreserveStyles() {
        return this.preserveStyles;
    }

    public boolean isConvertFootnotes() {
        return this.convertFootnotes;
    }

    public boolean isConvertTables() {
        return this.convertTables;
    }

    public boolean isStripLinks() {
        return this.stripLinks;
    }

    public boolean isUseDefaults() {
        return this.useDefaults;
    }

    public boolean isSkipImages() {
        return this.skipImages;
    }

    public boolean isFlattenNesting() {
        return flattenNesting;
    }

    public boolean isKeepWhitespace() {
        return this.keepWhitespace;
    }

    public void setConvertFootnotes(boolean convertFootnotes) {
        this.convertFootnotes = convertFootnotes;
    }

    public void setConvertTables(boolean convertTables) {
        this.convertTables = convertTables;
    }

    public void setPreserveStyles(boolean preserveStyles) {
        this.preserveStyles = preserveStyles;
    }

    public void setStripLinks(boolean stripLinks) {
        this.stripLinks = stripLinks;
    }

    public void setUseDefaults(boolean useDefaults) {
        this.useDefaults = useDefaults;
    }

    public boolean isIncludeMetadata() {
        return includeMetadata;
    }

    public void setIncludeMetadata(boolean includeMetadata) {
        this.includeMetadata = includeMetadata;
    }

    public void setSkipImages(boolean skipImages) {
        this.skipImages = skipImages;
    }

    public void setFlattenNesting(boolean flattenNesting) {
        this.flattenNesting = flattenNesting;
    }

    public void setKeepWhitespace(boolean keepWhitespace) {
        this.keepWhitespace = keepWhitespace;
    }

}

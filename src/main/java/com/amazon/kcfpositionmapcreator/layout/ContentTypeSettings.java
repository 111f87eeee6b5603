package com.amazon.kcfpositionmapcreator.layout;

import com.amazon.kcfpositionmapcreator.model.ContentType;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class ContentTypeSettings {

    public static final String FIXED_LAYOUT = "fixed-layout";

    public static final String REFLOWABLE = "reflowable";

    private boolean enabled;

    /**
     * These sets have package access and can be changed directly, bypassing configure.
     */
    Set<ContentType> hiddenFeatures;

    Set<ContentType> supportedFeatures;

    private double baseScale;

    /**
     * This is the starting value; setBaseScale can change it later and applies no range check.
     */
    private final static double DEFAULT_BASE_SCALE = 95.0;

    private boolean strictMode;

    public ContentTypeSettings(final String contentType) {
        Validate.notNull(contentType, "content type cannot be null");

        this.enabled = true;
        this.hiddenFeatures = new HashSet<>();
        this.supportedFeatures = new HashSet<>();
        this.baseScale = DEFAULT_BASE_SCALE;

        configure(contentType);
    }

    private void configure(final String contentType) {
        // defaults for any content-type
        supportedFeatures.add(ContentType.BACKGROUND_IMAGE);

        // The switch matches the exact strings, case-sensitively; any other value fails the
        // Validate call with IllegalArgumentException, so the constructor throws.
        switch (contentType) {
            case FIXED_LAYOUT:
                break;
            case REFLOWABLE:
                hiddenFeatures.add(ContentType.DISPLAY_NONE);
                break;
            default:
                // content types that are not supported
                Validate.isTrue(false, "Unsupported YJ content type: " + contentType);
                break;
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean status) {
        this.enabled = status;
    }

    /**
     * Indicates whether a feature should be hidden in this delimited structure
     * @param feat the feature to probe
     * @return true if we should hide this feature
     */
    public boolean hidesFeature(final ContentType feat) {
        return hiddenFeatures.contains(feat);
    }

    /**
     * Indicates whether a delimited structure supports a feature.
     * @param feat the feature to probe
     * @return true if this delimited structure supports the given feature
     */
    public boolean supportsFeature(final ContentType feat) {
        return supportedFeatures.contains(feat);
    }

    /**
     * Sets a new base scale for this `ContentTypeSettings` object.
     *
     * @param baseScale a base scale factor
     */
    public void setBaseScale(final double baseScale) {
        this.baseScale = baseScale;
    }

    /**
     * @return the base scale factor
     */
    public double getBaseScale() {
        return baseScale;
    }

    /**
     * @return the strict mode setting
     */
    public boolean getStrictMode() {
        return this.strictMode;
    }

    /**
     * Sets the strict mode flag.
     */
    public void setStrictMode(final boolean strictMode) {
        this.strictMode = strictMode;
    }

}

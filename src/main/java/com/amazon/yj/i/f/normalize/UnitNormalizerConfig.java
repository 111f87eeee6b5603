package com.amazon.yj.i.f.normalize;

import com.amazon.yj.optimiser.ContainerRemapper;

/**
 * Configuration for {@link UnitNormalizer} object
 * 
 */
public class UnitNormalizerConfig {

    /**
     * enable normalize relative font sizes
     */
    private boolean relativeFontSize;

    /**
     * enable normalize percent of parent
     */
    private boolean percentOfParent;

    /**
     * enable normalize line height auto
     */
    private boolean lineHeightAuto;

    /**
     * enable normalize margins
     */
    private boolean normalizeMargins;

    /**
     * enable keep percent
     */
    private boolean keepPercent;

    /**
     * enable width of container
     */
    private boolean enabledWidth;

    /**
     * enable height of container
     */
    private boolean enabledHeight;

    /**
     * container mode
     */
    private final boolean containerMode;

    /**
     * enable strict mode.
     */
    private boolean strictMode;

    /**
     * override style
     */
    private ContainerRemapper overrideStyle;

    /**
     * Constructor
     * 
     * @param pContainerMode
     *            whether container wise normalized.
     */
    public UnitNormalizerConfig(boolean pContainerMode) {
        containerMode = pContainerMode;
        relativeFontSize = false;
        percentOfParent = false;
        lineHeightAuto = false;
        normalizeMargins = false;
        keepPercent = false;
        enabledWidth = true;
        enabledHeight = true;
        strictMode = false;

    }

    /**
     * @return if normalizing relative font sizes is enabled
     */
    public boolean isRelativeFontSize() {
        return relativeFontSize;
    }

    /**
     * @return the override style
     */
    public ContainerRemapper getOverrideStyle() {
        return overrideStyle;
    }

    /**
     * @param pOverrideStyle
     *            the override style to set
     */
    public void setOverrideStyle(ContainerRemapper pOverrideStyle) {
        overrideStyle = pOverrideStyle;
    }

    /**
     * @param pRelativeFontSize
     *            the relative Font size to set
     */
    public void setRelativeFontSize(boolean pRelativeFontSize) {
        relativeFontSize = pRelativeFontSize;
    }

    /**
     * @return if normalizing percent of parent is enabled.
     */
    public boolean isPercentOfParent() {
        return percentOfParent;
    }

    /**
     * Set it to true to enable percent to percentage of parent
     * 
     * @param pPercenTOfParent
     *            the percentage of parent configuration
     */
    public void setPercentOfParent(boolean pPercenTOfParent) {
        percentOfParent = pPercenTOfParent;
    }

    /**
     * @return if normalising line heights for percent values is enabled.
     */
    public boolean isLineHeightAuto() {
        return lineHeightAuto;
    }

    /**
     * Set it to true to enable line height auto configuration
     * 
     * @param pLineHeightAuto
     *            the line height auto configuration
     */
    public void setLineHeightAuto(boolean pLineHeightAuto) {
        lineHeightAuto = pLineHeightAuto;
    }

    /**
     * @return if the normalization of margins for horizental writing mode is
     *         enabled.
     */
    public boolean isNormalizeMargins() {
        return normalizeMargins;
    }

    /**
     * Set it to true to normalize margin values for horizontal writing mode
     * 
     * @param pNormalizeMargins
     *            to set normalize margin configuration
     */
    public void setNormalizeMargins(boolean pNormalizeMargins) {
        normalizeMargins = pNormalizeMargins;
    }

    /**
     * @return if keeping the percent values enabled.
     */
    public boolean isKeepPercent() {
        return keepPercent;
    }

    /**
     * Set it to true to keep percent value.
     * 
     * @param pKeepPercent
     *            the keep percent configuration
     */
    public void setKeepPercent(boolean pKeepPercent) {
        keepPercent = pKeepPercent;
    }

    /**
     * @return the enabledWidth
     */
    public boolean isEnabledWidth() {
        return enabledWidth;
    }

    /**
     * @param pEnabledWidth
     *            the enabledWidth to set
     */
    public void setEnabledWidth(boolean pEnabledWidth) {
        enabledWidth = pEnabledWidth;
    }

    /**
     * @return the enabledHeight
     */
    public boolean isEnabledHeight() {
        return enabledHeight;
    }

    /**
     * @param pEnabledHeight
     *            the enabledHeight to set
     */
    public void setEnabledHeight(boolean pEnabledHeight) {
        enabledHeight = pEnabledHeight;
    }

    /**
     * @return the containerMode
     */
    public boolean isContainerMode() {
        return containerMode;
    }

    /**
     * Sets the strict mode parameters
     * 
     * @param pStrictMode
     *            the strict mode
     */
    public void setStrictMode(boolean pStrictMode) {
        strictMode = pStrictMode;
    }

    /**
     * @return true if strict mode is enabled else return false
     */
    public boolean isStrictMode() {
        return strictMode;
    }
}

/*
 * Holds the layout options for one mapping run as plain mutable fields behind getters and setters:
 * writing modes, direction, hyphenation, positioning, sizing, scale, strictness and a list of
 * extra properties. The two shorter constructors pass fixed defaults to the full one. The full
 * constructor works out writingModesDiffer from the two writing modes once, and starts
 * conversionMode at ContentFeatureVersion.MAX whatever else is passed. MappingContext keeps one
 * instance as its layout settings.
 */
package com.amazon.yjhtmlmapper.context;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.reflow.ContentFeatureVersion;

import annotation.Accessor;

import java.util.List;

public class ContextSettings
{
    private WritingMode writingMode;

    private WritingMode lineWritingMode;

    private Direction direction;

    private boolean hyphenate;

    private boolean preserveMargins;

    private boolean absolutePositioned;

    private boolean autoSize;

    /**
     * No constructor takes this as an argument: every constructor starts it at
     * ContentFeatureVersion.MAX, and only setConversionMode changes it.
     */
    private ContentFeatureVersion conversionMode;

    private boolean strictMode;

    private boolean enabled;

    private Double scaleFactor;

    /**
     * Whether the writing mode and the line writing mode differ.
     */
    private boolean writingModesDiffer;

    /**
     * Raw list. The full constructor fills it from a List of BetaFeature, but setExtraProperties
     * accepts any List, so readers cannot rely on the element type. It stays null under both
     * shorter constructors.
     */
    private List extraProperties;

    public ContextSettings()
    {
        // Defaults are horizontal-tb for both writing modes and left-to-right direction, so
        // writingModesDiffer comes out false. Every boolean is false except the
        // preserveAspectRatio argument, and the extra properties and scale factor are null.
        this(WritingMode.HORIZONTAL_TB, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT, false, false, null, null, true, false, false, false);
    }

    public ContextSettings(Direction direction, WritingMode writingMode, WritingMode lineWritingMode)
    {
        // Uses the same defaults as the no-argument constructor; only the direction and the two
        // writing modes come from the caller. Note that the argument order differs from the full
        // constructor, with direction first.
        this(writingMode, lineWritingMode, direction, false, false, null, null, true, false, false, false);
    }

    public ContextSettings(WritingMode writingMode, WritingMode lineWritingMode, Direction direction, boolean hyphenate,
                           boolean absolutePositioned, List<BetaFeature> extraProperties, Double scaleFactor,
                           boolean preserveAspectRatio, boolean enabled, boolean strictMode, boolean preserveMargins)
    {
        this.writingMode = writingMode;
        this.lineWritingMode = lineWritingMode;
        this.direction = direction;
        this.hyphenate = hyphenate;
        this.absolutePositioned = absolutePositioned;
        this.extraProperties = extraProperties;
        this.scaleFactor = scaleFactor;
        this.enabled = preserveAspectRatio;
        // Fixed here rather than taken from an argument, so a caller that needs another version
        // must call setConversionMode after construction.
        this.conversionMode = ContentFeatureVersion.MAX;
        this.autoSize = enabled;
        this.strictMode = strictMode;
        // Enum identity comparison, worked out only here. For example, vertical-rl with
        // horizontal-tb gives true, while horizontal-tb with horizontal-tb gives false.
        this.writingModesDiffer = writingMode != lineWritingMode;
        this.preserveMargins = preserveMargins;
    }

    public WritingMode getWritingMode()
    {
        return writingMode;
    }

    /**
     * Does not recompute writingModesDiffer. After changing either writing mode, a caller must
     * call setWritingModesDiffer to keep that flag in step.
     */
    public void setWritingMode(WritingMode writingMode) { this.writingMode = writingMode; }

    public WritingMode getLineWritingMode()
    {
        return lineWritingMode;
    }

    public void setLineWritingMode(WritingMode lineWritingMode) { this.lineWritingMode = lineWritingMode; }

    public Direction getDirection()
    {
        return direction;
    }

    public void setDirection(Direction direction) { this.direction = direction; }

    public boolean getHyphenate()
    {
        return hyphenate;
    }

    public void setHyphenate(boolean hyphenate) { this.hyphenate = hyphenate; }

    public boolean getAbsolutePositioned()
    {
        return absolutePositioned;
    }

    public void setAbsolutePositioned(boolean absolutePositioned) { this.absolutePositioned = absolutePositioned; }

    public boolean getAutoSize() { return autoSize; }

    public void setAutoSize(boolean autoSize) { this.autoSize = autoSize; }

    public ContentFeatureVersion getConversionMode()
    {
        return this.conversionMode;
    }

    public void setConversionMode(ContentFeatureVersion version)
    {
        this.conversionMode = version;
    }

    public boolean getStrictMode() {
        return this.strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean getEnabled() { return enabled; }

    public void setEnabled(boolean flag) { this.enabled = flag; }

    public Double getScaleFactor() { return scaleFactor; }

    public void setScaleFactor(Double scaleFactor) { this.scaleFactor = scaleFactor; }

    /**
     * Overrides the value derived in the full constructor without checking it against the current
     * writing modes.
     */
    public void setWritingModesDiffer(boolean flag) { this.writingModesDiffer = flag; }

    public boolean getWritingModesDiffer() { return this.writingModesDiffer; }

    @Accessor
    public boolean getPreserveMargins() { return preserveMargins; }

    @Accessor
    public void setPreserveMargins(boolean flag) { preserveMargins = flag; }

    @Accessor
    public List getExtraProperties() { return this.extraProperties; }

    @Accessor
    public void setExtraProperties(List extraProperties) { this.extraProperties = extraProperties; }
}

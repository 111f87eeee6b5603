package com.amazon.yj.pipeline;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;

import lombok.Generated;

import java.util.ArrayList;
import java.util.List;

/**
 * Configurable options of the processor chain.
 *
 */
public class PipelineOptions
{
    /**
     * May be null when the caller passes null to a value constructor; the default constructor
     * gives an empty list.
     */
    private List<BetaFeature> items;

    private boolean fixedLayout;

    private boolean skipCompat;

    private WritingMode writingMode;

    private String title;

    private Direction direction;

    private boolean textCombine;

    /**
     * Constructs a default instance.
     */
    public PipelineOptions()
    {
        // Defaults: horizontal top-to-bottom, left-to-right, empty title, compatibility rule on,
        // text combine off.
        this.items = new ArrayList<BetaFeature>();
        this.fixedLayout = false;
        this.writingMode = WritingMode.HORIZONTAL_TB;
        this.title = "";
        this.direction = Direction.LEFT_TO_RIGHT;
        this.skipCompat = false;
        this.textCombine = false;
    }

    /**
     * Constructs an instance with the provided values.
     *
     * @param items
     * @param fixedLayout
     * @param writingMode writing mode of the book
     * @param title disambiguation for log file messages
     * @param direction document direction information
     * @param skipCompat skip compatibility rule.
     */
    public PipelineOptions(List<BetaFeature> items, boolean fixedLayout, WritingMode writingMode, String title, Direction direction, boolean skipCompat)
    {
        this.items = items;
        this.fixedLayout = fixedLayout;
        this.direction = direction;
        this.title = title;
        this.writingMode = writingMode;
        this.skipCompat = skipCompat;
        // This constructor always turns text combine off, so HORIZONTAL_TB books do not get the
        // vertical rules.
        this.textCombine = false;
    }

    /**
     * Constructs an instance with the provided values.
     *
     * @param items
     * @param fixedLayout
     * @param writingMode writing mode of the book
     * @param title disambiguation for log file messages
     * @param direction document direction information
     * @param skipCompat skip compatibility rule.
     * @param textCombine horizontal text in vertical line. Enables the vertical layout rules in horizontal writing mode.
     */
    public PipelineOptions(List<BetaFeature> items, boolean fixedLayout, WritingMode writingMode, String title, Direction direction, boolean skipCompat, boolean textCombine)
    {
        this.items = items;
        this.fixedLayout = fixedLayout;
        this.writingMode = writingMode;
        this.title = title;
        this.direction = direction;
        this.skipCompat = skipCompat;
        // With HORIZONTAL_TB this flag adds the vertical-layout rules in ProcessorChain.
        this.textCombine = textCombine;
    }

    /**
     * Returns true if we are processing a fixed layout document.
     *
     * @return value of field fixedLayout
     */
    @Generated
    public boolean getFixedLayout()
    {
        return this.fixedLayout;
    }

    /**
     * Returns true if the compatibility rule is skipped.
     *
     * @return value of field skipCompat
     */
    @Generated
    public boolean getSkipCompat()
    {
        return this.skipCompat;
    }

    /**
     * Returns the list of features requested by the caller. May be null if the caller didn't set it at creation time.
     *
     * @return value of field items
     */
    @Generated
    public List<BetaFeature> getItems()
    {
        return this.items;
    }

    /**
     * Returns the writing mode of the book.
     *
     * @return value of field writingMode
     */
    @Generated
    public WritingMode getWritingMode()
    {
        return this.writingMode;
    }

    /**
     * Returns the title used for logging purposes only.
     *
     * @return value of field title
     */
    @Generated
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Returns the direction (ltr or rtl) of the book.
     *
     * @return value of field direction
     */
    @Generated
    public Direction getDirection()
    {
        return this.direction;
    }

    /**
     * Gets the textCombine value.
     *
     * @return value of field textCombine
     */
    @Generated
    public boolean getTextCombine()
    {
        return this.textCombine;
    }
}

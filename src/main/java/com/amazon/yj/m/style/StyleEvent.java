package com.amazon.yj.m.style;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;

import annotation.Accessor;
import annotation.Nonnull;

import org.apache.commons.lang3.Validate;

/**
 * Encapsulates all style based change(s) to a content. This could be just Style or Anchor
 * based change.
 */
public class StyleEvent {

    /**
     * Inclusive indexes kept at 0 <= start <= end by both constructors and setRange.
     */
    private int start;
    private int end;
    private ViewSource style;
    private final Anchor anchor;

    public StyleEvent(ViewState aState) {
        this(aState.getPageCount(), aState.getPageCount() + aState.getPageIndex() -1, aState.getSource(), aState.getAnchor());
    }

    public StyleEvent(int aStart, int aEnd, ViewSource aStyle, Anchor aAnchor) {
        validateRange(aStart, aEnd);
        // At least one of style or anchor is set. Anchor is final and setStyle rejects null, so
        // this holds for the object's whole life.
        Validate.isTrue(aStyle != null || aAnchor != null, "Either one of Style or Anchor should be not null for a style event.");
        this.start = aStart;
        this.end = aEnd;
        style = aStyle;
        anchor = aAnchor;
    }

    public void setRange(int aStart, int aEnd) {
        validateRange(aStart, aEnd);
        start = aStart;
        end = aEnd;
    }

    private void validateRange(int aStart, int aEnd) {
        Validate.isTrue(aStart <= aEnd, "Start should not exceed end.");
        Validate.isTrue(aStart >= 0, "Start should not be atleast 0");
        Validate.isTrue(aEnd >= 0, "End should not be atleast 0");
    }

    public void setStyle(@Nonnull ViewSource aStyle) {
        // The annotation is not enforced at run time; this check keeps a set style from being
        // cleared.
        if (aStyle == null) {
            throw new IllegalArgumentException("aStyle is marked non-null but is null");
        }
        this.style = aStyle;
    }

    /**
     * Both ends are inclusive: start 3 and end 5 give length 3, and start equal to end gives 1.
     */
    public int getLength() {
        return end - start + 1;
    }

    /**
     * Start index of this style event. Inclusive.
     */
    @Accessor
    public int getStart() {
        return start;
    }

    /**
     * End index of this style change. Inclusive.
     */
    @Accessor
    public int getEnd() {
        return end;
    }

    /**
     * Style value associated with this style change.
     */
    @Accessor
    public ViewSource getStyle() {
        return this.style;
    }

    /**
     * Anchor associated with this style change.
     */
    @Accessor
    public Anchor getAnchor() {
        return anchor;
    }
}

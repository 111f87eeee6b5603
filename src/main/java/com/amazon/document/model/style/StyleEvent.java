/*
 * Records one styled run of content: a start and a length, a fixed property map, and a ViewSource,
 * an anchor and a span list that are attached after construction. Start and length stay mutable
 * through their setters. The ViewState getters read them back: getPageCount returns the start,
 * getPageIndex returns the length, and getOffset returns the last covered position.
 * ContentTraverser walks the spans of a ViewState only after setSpans has given it a non-null
 * list.
 */
package com.amazon.document.model.style;

import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.model.ContentItemBase;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.PropertyMap;

import annotation.Accessor;
import annotation.NonNull;

import java.util.List;

public final class StyleEvent extends ContentItemBase implements ViewState
{
    private int start;
    private int length;
    private ViewSource style;
    private final PropertyMap properties;
    private Anchor anchor;
    private List<Span> children;

    public StyleEvent(
            int aStart,
            int aLength,
            final @NonNull PropertyMap aProperties)
    {
        if (aProperties == null) throw new NullPointerException("aProperties is marked non-null but is null");
        this.start = aStart;
        this.length = aLength;
        // Source and anchor begin null, so getSource and getAnchor return null until setSource or
        // setAnchor is called.
        style = null;
        anchor = null;
        properties = aProperties;
    }

    @Override
    public void setSource(final @NonNull ViewSource aStyle)
    {
        if (aStyle == null) throw new NullPointerException("aStyle is marked non-null but is null");
        style = aStyle;
    }

    @Override
    public ViewSource getSource()
    {
        return style;
    }

    @Override
    public void setAnchor(final @NonNull Anchor aAnchor)
    {
        if (aAnchor == null) throw new NullPointerException("aAnchor is marked non-null but is null");
        anchor = aAnchor;
    }

    @Override
    public void reset()
    {
        // Clears only the anchor; start, length, source, properties and spans keep their values.
        anchor = null;
    }

    @Override
    public Anchor getAnchor()
    {
        return anchor;
    }

    @Override
    public PropertyMap getPageSource()
    {
        return properties;
    }

    @Override
    public ResourceType getType()
    {
        return ResourceType.STYLE_EVENT;
    }

    public void setStart(int aStart)
    {
        start = aStart;
    }

    public void setLength(int aLength)
    {
        length = aLength;
    }

    @Override
    public int getPageIndex()
    {
        return length;
    }

    @Override
    public int getPageCount()
    {
        return start;
    }

    @Override
    public int getOffset()
    {
        // Position of the last covered unit: start 10 with length 5 gives 10 + 5 - 1 = 14, and a
        // length of 0 gives start - 1.
        return start + length - 1;
    }

    @Override
    @Accessor
    public List<Span> getSpans()
    {
        return children;
    }

    @Override
    @Accessor
    public void setSpans(List<Span> aChildren)
    {
        children = aChildren;
    }
}

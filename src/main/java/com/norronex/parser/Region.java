/*
 * Immutable record pairing a TextRun shape with an inverted flag and four integers: index, top,
 * margin and extra. The copy constructors build a new Region from an existing one, replacing only
 * the shape, only the index, or the inverted flag together with the margin. getStart, getLeft and
 * getRight are computed from the shape on every call, the last two offset by margin.
 */
package com.norronex.parser;

import com.amazon.image.decode.TextRun;
import com.app.core.log.Logger2;

public class Region
{

	private final TextRun shape;
	private final boolean inverted;
	private final int index;
	private final int top;
	private final int margin;
	private final int extra;

	/**
	 * A null shape is logged as an error but still stored; getStart, getLeft and getRight
	 * dereference it, so they require a non-null shape.
	 */
	public Region( TextRun shape, boolean inverted, int index, int top, int margin, int extra )
	{
		this.shape = shape;
		Logger2.logIf( Logger2.LEVEL_ERROR, shape == null, "must not be" );
		this.inverted = inverted;
		this.index = index;
		this.top = top;
		this.margin = margin;
		this.extra = extra;
	}

	public Region( Region other )
	{
		this.shape = other.shape;
		this.inverted = other.inverted;
		this.index = other.index;
		this.top = other.top;
		this.margin = other.margin;
		this.extra = other.extra;
	}

	public Region( Region other, TextRun shape )
	{
		this.shape = shape;
		Logger2.logIf( Logger2.LEVEL_ERROR, shape == null, "must not be" );
		this.inverted = other.inverted;
		this.index = other.index;
		this.top = other.top;
		this.margin = other.margin;
		this.extra = other.extra;
	}

	public Region( Region other, int index )
	{
		this.shape = other.shape;
		this.inverted = other.inverted;
		this.index = index;
		this.top = other.top;
		this.margin = other.margin;
		this.extra = other.extra;
	}

	public Region( Region other, boolean invert, int margin )
	{
		this.shape = other.shape;
		this.inverted = invert;
		this.index = other.index;
		this.top = other.top;
		this.margin = margin;
		this.extra = other.extra;
	}

	public TextRun getShape()
	{
		return shape;
	}

	public boolean isInverted()
	{
		return inverted;
	}

	public int getStart()
	{
		return shape.getEnd();
	}

	public int getLeft()
	{
		// With a width of 100 and a margin of 8 this gives 108, while getRight with a height of 50
		// gives 42.
		return shape.getWidth() + margin;
	}

	public int getRight()
	{
		return shape.getHeight() - margin;
	}

	public int getIndex()
	{
		return index;
	}

	public int getTop()
	{
		return top;
	}

	public int getMargin()
	{
		return margin;
	}

	public int getExtra()
	{
		return extra;
	}
}

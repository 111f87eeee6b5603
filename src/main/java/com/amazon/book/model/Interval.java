package com.amazon.book.model;

/**
 * Represents an interval of content as an offset and a count.
 */
public final class Interval extends ContentItemBase implements VersionInfo
{
	/**
	 * A length of -1 marks an interval with no known length.
	 */
	final private int offset;
	final private int length;

	public Interval( final int anOffset, final int aLength )
	{
		offset = anOffset;
		length = aLength;
	}

	public Interval( final int anOffset )
	{
		offset = anOffset;
		length = -1;
	}

	/**
	 * The offset and length are exposed as the major and minor parts of the version.
	 */
	@Override
	public int getMajor( )
	{
		return offset;
	}

	@Override
	public int getMinor( )
	{
		return length;
	}
}

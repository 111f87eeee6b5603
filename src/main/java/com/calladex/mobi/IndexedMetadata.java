/*
 * Book metadata plus three integer indexes, each left at -1 unless a matching record sets it.
 */
package com.calladex.mobi;

public class IndexedMetadata extends BookMetadata
{
	public int primaryIndex = -1;
	public int secondaryIndex = -1;
	public int tertiaryIndex = -1;
}

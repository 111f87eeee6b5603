/*
 * One entry read from an index: its text, a position or -1, a match type, and the IndexHeader of
 * the index it came from. write emits the item fields and then the header, and the stream
 * constructor reads them back in that order, so an item can be saved and restored together with
 * its header. The packed getters split the header's packedCounts and packedSizes ints into their
 * low and high bytes.
 */
package com.g.a.layout;

import com.app.core.log.Logger2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IndexItem
{
	final public static int MATCH_TYPE_FIRST = 1;
	final public static int MATCH_TYPE_SECOND = 2;
	final public static int MATCH_TYPE_THIRD = 3;

	private final String text; /* description of the item */
	private final int position; /*
														 * position corresponding
														 * to the item, can be -1
														 * if position is
														 * unavailable
														 */
	private final int matchType;

	private final IndexHeader header; /* index to which the item belongs to. */

	public IndexItem(InputStream is) throws IOException
	{
		DataInputStream dis = new DataInputStream(is);
		text = dis.readUTF();
		position = dis.readInt();
		matchType = dis.readInt();
		// The header is read from the same underlying stream. DataInputStream adds no buffering,
		// so the header's fields begin right after matchType.
		header = new IndexHeader(is);
	}

	IndexItem(String text, int position, int matchType, IndexHeader header)
	{
		this.text = text;
		this.position = position;
		this.matchType = matchType;
		this.header = header;
		// Valid match types run from MATCH_TYPE_FIRST to MATCH_TYPE_THIRD, 1 to 3. The range check
		// is handed to Logger2.logIf, and the fields are assigned before it.
		Logger2.logIf(Logger2.LEVEL_ERROR, matchType < MATCH_TYPE_FIRST || matchType > MATCH_TYPE_THIRD,
		        "matchType not right initialized !");
	}

	public String getText()
	{
		return text;
	}

	public void write(OutputStream os) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(os);
		dos.writeUTF(text);
		dos.writeInt(position);
		dos.writeInt(matchType);
		header.write(os);
	}

	public String getTitle()
	{
		return header.title;
	}

	public byte getPackedCountLow()
	{
		// Returns bits 0 to 7 only; for 0x0305 it gives 5, while getPackedCountHigh gives 3. No
		// getter exposes bits above 15.
		return (byte) (header.packedCounts & 0xFF);
	}

	public byte getPackedCountHigh()
	{
		// Shifts by 8 bits, so bits 8 to 15 are returned; for example 0x0300 gives
		// 3.
		return (byte) ((header.packedCounts >> 8) & 0xFF);
	}

	public byte getPackedSizeLow()
	{
		return (byte) (header.packedSizes & 0xFF);
	}

	public byte getPackedSizeHigh()
	{
		return (byte) ((header.packedSizes >> 8) & 0xFF);
	}

	public int getMatchType()
	{
		return matchType;
	}

	/**
	 * Only the package constructor can leave header null; a null header counts as not exact.
	 */
	public boolean isExact()
	{
		boolean result = false;
		if (header != null)
		{
			result = header.isExact();
		}
		return result;
	}

	IndexHeader getHeader()
	{
		return header;
	}

	String getIndexName()
	{
		return header.indexName;
	}

	int getPosition()
	{
		return position;
	}
}

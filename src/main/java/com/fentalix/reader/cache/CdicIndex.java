package com.fentalix.reader.cache;

import com.calladex.mobi.ByteReader;
import com.g.a.mobi.RecordSource;

/**
 * The uncompressed size of each Huffman/CDIC text record, read from the given records as one
 * big-endian 32-bit value a text record, the first for record 1. Positions in the story are
 * found by adding up the sizes.
 */
class CdicIndex
{
	private int[] starts = new int[] { 0 };

	CdicIndex(RecordSource database, int firstRecord, int recordCount)
	{
		java.io.ByteArrayOutputStream table = new java.io.ByteArrayOutputStream();
		// A firstRecord of 0 or less reads nothing and leaves a single start of 0; a null record
		// adds no bytes.
		for (int r = firstRecord; firstRecord > 0 && r < firstRecord + recordCount; r++)
		{
			byte[] b = database.readRecord(r);
			if (b != null)
				table.write(b, 0, b.length);
		}
		byte[] bytes = table.toByteArray();
		// Trailing bytes short of a 4-byte value are dropped. starts[i] is where record i ends, so
		// sizes 4096 and 3000 give 0, 4096, 7096.
		starts = new int[bytes.length / 4 + 1];
		for (int i = 1; i < starts.length; i++)
			starts[i] = starts[i - 1] + ByteReader.readIntAt(bytes, (i - 1) * 4, true);
	}

	/** The uncompressed size of the given text record, 0 for one the table lacks. */
	int getRecordOffset(int record)
	{
		return record >= 1 && record < starts.length ? starts[record] - starts[record - 1] : 0;
	}

	/** The story position of the first byte of the given text record. */
	int getRecordPosition(int record)
	{
		// Clamped: record 1 or less gives 0, and a record past the table gives the total length.
		return starts[Math.max(0, Math.min(record - 1, starts.length - 1))];
	}

	/** The text record that holds the position, or -1 past the last one. */
	int findRecordIndex(int position)
	{
		for (int i = 1; i < starts.length; i++)
			if (position >= starts[i - 1] && position < starts[i])
				return i;
		return -1;
	}
}

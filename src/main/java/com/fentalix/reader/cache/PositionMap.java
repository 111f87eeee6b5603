package com.fentalix.reader.cache;

/**
 * Maps the byte offsets of one UTF-8 text record to the indexes of its decoded chars. The decoded
 * text starts after the continuation bytes that open the record, which belong to the char that
 * the previous record ends with.
 */
class PositionMap
{
	/** Byte offset, from the record start, of each decoded char, plus one entry for the end. */
	private final int[] offsets;

	PositionMap(byte[] bytes, int end, int position)
	{
		// end + 1 slots suffice: each byte adds at most one entry, a 4-byte sequence adds two for
		// four bytes, and one more slot holds the end entry.
		int[] map = new int[end + 1];
		int count = 0;
		int i = countLeadingContinuation(bytes);
		while (i < end)
		{
			int b = bytes[i] & 0xff;
			// Only the lead byte sets the length, so a stray continuation byte counts as one char
			// of its own.
			int len = b < 0x80 ? 1 : b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : b >= 0xc0 ? 2 : 1;
			map[count++] = i;
			// a 4-byte sequence decodes to a surrogate pair
			if (len == 4)
				map[count++] = i;
			i += len;
		}
		// Clamped because a sequence cut off at end leaves i past it.
		map[count++] = Math.min(i, end);
		offsets = new int[count];
		System.arraycopy(map, 0, offsets, 0, count);
	}

	static int countLeadingContinuation(byte[] bytes)
	{
		int i = 0;
		while (i < bytes.length && (bytes[i] & 0xc0) == 0x80)
			i++;
		return i;
	}

	/** The char that holds the given byte offset, or the char count past the end. */
	int getCharIndex(int byteOffset)
	{
		int lo = 0, hi = offsets.length - 1;
		while (lo < hi)
		{
			int mid = (lo + hi + 1) >>> 1;
			if (offsets[mid] <= byteOffset)
				lo = mid;
			else
				hi = mid - 1;
		}
		// The two entries of a surrogate pair share an offset; stepping back returns the high
		// surrogate's index.
		while (lo > 0 && offsets[lo - 1] == offsets[lo])
			lo--;
		return lo;
	}

	/** The byte offset at which the given char starts. */
	int getOffset(int charIndex)
	{
		if (charIndex < 0)
			return offsets[0];
		return offsets[Math.min(charIndex, offsets.length - 1)];
	}
}

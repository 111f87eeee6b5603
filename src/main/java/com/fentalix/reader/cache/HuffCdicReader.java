package com.fentalix.reader.cache;

import com.calladex.mobi.ByteReader;
import com.g.a.mobi.RecordSource;

import java.io.IOException;

/**
 * Decompresses Huffman/CDIC text records. The first of the given records is the HUFF record with
 * the code tables; the CDIC records after it hold the phrases, which may be compressed themselves.
 */
class HuffCdicReader
{
	/**
	 * Table 1, indexed by a code's top 8 bits: its length, whether that length is final, and the
	 * largest code for that prefix, left-aligned to 32 bits.
	 */
	private final int[] codeLength = new int[256];
	private final boolean[] terminal = new boolean[256];
	private final long[] maxCode1 = new long[256];
	private final long[] minCode = new long[33];
	private final long[] maxCode = new long[33];
	private byte[][] phrases = new byte[0][];
	private boolean[] unpacked = new boolean[0];

	HuffCdicReader(RecordSource database, int firstRecord, int recordCount) throws IOException
	{
		byte[] huff = database.readRecord(firstRecord);
		if (huff == null || huff.length < 24 || ByteReader.readIntAt(huff, 0, true) != 0x48554646) // HUFF
			throw new IOException("no HUFF record");
		int off1 = ByteReader.readIntAt(huff, 8, true);
		int off2 = ByteReader.readIntAt(huff, 12, true);
		// Table 1 needs 256 four-byte entries (1024 bytes) at off1, and table 2 needs 32 pairs of
		// four-byte values (256 bytes) at off2.
		if (off1 < 0 || off2 < 0 || off1 + 1024 > huff.length || off2 + 256 > huff.length)
			throw new IOException("HUFF record truncated");
		for (int i = 0; i < 256; i++)
		{
			long v = ByteReader.readIntAt(huff, off1 + 4 * i, true) & 0xffffffffL;
			codeLength[i] = (int) (v & 0x1f);
			terminal[i] = (v & 0x80) != 0;
			// The max is padded with ones below its length, e.g. length 3 and upper bits 5 give (6
			// << 29) - 1 = 0xBFFFFFFF.
			maxCode1[i] = (((v >>> 8) + 1) << (32 - codeLength[i])) - 1;
		}
		for (int len = 1; len <= 32; len++)
		{
			long min = ByteReader.readIntAt(huff, off2 + 8 * (len - 1), true) & 0xffffffffL;
			long max = ByteReader.readIntAt(huff, off2 + 8 * (len - 1) + 4, true) & 0xffffffffL;
			minCode[len] = min << (32 - len);
			maxCode[len] = ((max + 1) << (32 - len)) - 1;
		}
		for (int r = firstRecord + 1; r < firstRecord + recordCount; r++)
			loadCdic(database.readRecord(r));
	}

	private void loadCdic(byte[] cdic) throws IOException
	{
		if (cdic == null || cdic.length < 16 || ByteReader.readIntAt(cdic, 0, true) != 0x43444943) // CDIC
			throw new IOException("no CDIC record");
		int count = ByteReader.readIntAt(cdic, 8, true);
		int bits = ByteReader.readIntAt(cdic, 12, true);
		// Each record holds at most 1 << bits phrases, and the total stops at count; once count is
		// reached, n is 0 or negative and the record adds nothing.
		int n = Math.min(1 << bits, count - phrases.length);
		byte[][] all = new byte[phrases.length + Math.max(n, 0)][];
		boolean[] done = new boolean[all.length];
		System.arraycopy(phrases, 0, all, 0, phrases.length);
		System.arraycopy(unpacked, 0, done, 0, unpacked.length);
		for (int i = 0; i < n; i++)
		{
			// Offsets count from byte 16, the end of the header; a missing offset entry reads as
			// 0.
			int off = 16 + readShort(cdic, 16 + 2 * i);
			int blen = off + 2 <= cdic.length ? readShort(cdic, off) : 0;
			// The low 15 bits are the length, clamped to the record; the top bit marks a phrase
			// already stored decoded.
			int len = Math.min(blen & 0x7fff, cdic.length - off - 2);
			byte[] phrase = new byte[Math.max(len, 0)];
			System.arraycopy(cdic, off + 2, phrase, 0, phrase.length);
			all[phrases.length + i] = phrase;
			done[phrases.length + i] = (blen & 0x8000) != 0;
		}
		phrases = all;
		unpacked = done;
	}

	/**
	 * Decodes the first length bytes of src into dest; returns the count of bytes written, which
	 * stops at the end of dest.
	 */
	int decompress(byte[] src, byte[] dest, int length)
	{
		// Output goes to a growing buffer first, so output longer than dest is cut at dest.length
		// rather than failing.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(dest.length);
		unpack(src, length, out, 0);
		byte[] result = out.toByteArray();
		int n = Math.min(result.length, dest.length);
		System.arraycopy(result, 0, dest, 0, n);
		return n;
	}

	private void unpack(byte[] src, int length, java.io.ByteArrayOutputStream out, int depth)
	{
		// x is a 64-bit window starting at pos, and n is the number of bits below the current
		// code, so (x >>> n) gives the next 32 bits; bytes past length read as 0.
		long bitsLeft = (long) length * 8;
		int pos = 0;
		long x = read64(src, length, pos);
		int n = 32;
		while (true)
		{
			// n lies in -31..0 here, so after the 4-byte slide it is 1..32 and the window still
			// covers the next 32 bits.
			if (n <= 0)
			{
				pos += 4;
				x = read64(src, length, pos);
				n += 32;
			}
			long code = (x >>> n) & 0xffffffffL;
			int index = (int) (code >>> 24);
			int len = codeLength[index];
			long max = maxCode1[index];
			if (!terminal[index])
			{
				// A non-terminal prefix means a longer code: the length grows until the code is at
				// least that length's minimum.
				while (len < 32 && code < minCode[len])
					len++;
				max = maxCode[len];
			}
			// Length 0 comes only from a table entry with no code, and it ends decoding.
			if (len == 0)
				return;
			n -= len;
			bitsLeft -= len;
			if (bitsLeft < 0)
				return;
			// The index counts down from the maximum: max 0xBFFFFFFF, code 0x80000000 and length 3
			// give 0x3FFFFFFF >>> 29 = 1.
			int r = (int) ((max - code) >>> (32 - len));
			// An out-of-range index ends decoding; depth limits phrases nested in phrases to 32
			// levels.
			if (r < 0 || r >= phrases.length || depth > 32)
				return;
			if (!unpacked[r])
			{
				// A compressed phrase is decoded once and stored back, so later uses copy it
				// directly.
				java.io.ByteArrayOutputStream sub = new java.io.ByteArrayOutputStream();
				unpack(phrases[r], phrases[r].length, sub, depth + 1);
				phrases[r] = sub.toByteArray();
				unpacked[r] = true;
			}
			out.write(phrases[r], 0, phrases[r].length);
		}
	}

	private static int readShort(byte[] b, int pos)
	{
		return pos + 2 <= b.length ? ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff) : 0;
	}

	private static long read64(byte[] b, int length, int pos)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (pos + i < length ? b[pos + i] & 0xff : 0);
		return v;
	}
}

/*
 * Reads and writes primitive values and strings in a byte array through one shared cursor,
 * position, which each read and write method advances by the bytes it touches. The bigEndian flag
 * fixes the byte order of shorts, ints and longs for each instance. The static ...At helpers take
 * the array, offset and order on each call and leave the cursor alone. The checked readers and
 * writers compare the remaining length first and throw EOFException before moving the cursor.
 * Strings are decoded by CharProps.decode with a numeric encoding code.
 */
package com.calladex.mobi;

import com.app.core.log.Logger2;
import com.norronex.parser.CharProps;

import java.io.EOFException;

public class ByteReader
{
	private int position = 0;
	/**
	 * Held by reference, not copied, so writes land in the caller's array and getBuffer hands back
	 * that same array.
	 */
	protected final byte buffer[];
	private boolean bigEndian;

	public ByteReader(byte[] b, boolean bigEndian)
	{
		this.buffer = b;
		this.bigEndian = bigEndian;
	}

	public int getPosition()
	{
		return this.position;
	}

	/**
	 * No bounds check here; a position past the end makes the next checked read throw
	 * EOFException.
	 */
	public void setPosition(int p)
	{
		this.position = p;
	}

	public byte[] getBuffer()
	{
		return this.buffer;
	}

	public int remaining()
	{
		// Negative if the cursor was moved past the end with setPosition or skip.
		return this.buffer.length - this.position;
	}

	/**
	 * Absolute access that neither uses nor moves the cursor.
	 */
	public byte byteAt(int i)
	{
		return this.buffer[i];
	}

	public boolean readBoolean()
	{
		// Any nonzero byte counts as true; unlike readByte there is no end check, so reading past
		// the end throws ArrayIndexOutOfBoundsException.
		if (this.buffer[(this.position++)] != 0)
			return true;
		return false;
	}

	public void writeBoolean(boolean value)
	{
		if (value)
			buffer[this.position] = 1;
		else
			buffer[this.position] = 0;
		this.position += 1;
	}

	public byte readByte() throws EOFException
	{
		if (this.position + 1 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before reading one byte");
		return this.buffer[(this.position++)];
	}

	public byte[] readBytes(int nb /* -1 for full buffer */) throws EOFException
	{
		// A negative count means the rest of the buffer; e.g. length 10 and position 4 give 6
		// bytes, and at the very end it gives an empty array.
		if (nb < 0)
			nb = buffer.length - position;

		// Rejects a negative position or an overrun before copying, so on failure the cursor is
		// unchanged.
		if (nb < 0 || position < 0 || nb > buffer.length - position)
			throw new EOFException("this input stream reaches the end before reading " + nb
					+ " bytes");

		byte ret[] = new byte[nb];

		System.arraycopy(buffer, position, ret, 0, nb);
		position += nb;

		return ret;

	}

	public void writeBytes(byte[] b) throws EOFException
	{
		if (this.position + b.length > this.buffer.length)
			throw new EOFException("this input stream reaches the end before writing " + b.length
					+ " bytes");
		System.arraycopy(b, 0, this.buffer, this.position, b.length);
		this.position += b.length;
	}

	public short readShort() throws EOFException
	{
		if (this.position + 2 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before reading two bytes");
		short res;
		// The high byte is shifted without masking so its sign carries into the result, while the
		// low byte is masked to stop sign extension; big-endian 0x12 0x34 gives 0x1234 and 0xFF
		// 0xFE gives -2.
		if (bigEndian)
			res = (short) (((short) buffer[(position++)] << 8)
					+ ((short) buffer[(position++)] & 0xff));
		else
			res = (short) (((short) buffer[(position++)] & 0xff)
					+ ((short) buffer[(position++)] << 8));

		return res;
	}

	public void writeShort(short value) throws EOFException
	{
		if (this.position + 2 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before writing 2 bytes");
		if (bigEndian)
		{
			// Shifting with >>> and masking with & 0xff keeps only the wanted byte; writing -2
			// big-endian stores 0xFF 0xFE.
			buffer[position++] = (byte) ((value >>> 8) & 0xff);
			buffer[position++] = (byte) (value & 0xff);
		}
		else
		{
			buffer[position++] = (byte) (value & 0xff);
			buffer[position++] = (byte) ((value >>> 8) & 0xff);
		}
	}

	public int readInt() throws EOFException
	{
		if (this.position + 4 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before reading 4 bytes");
		int res;
		// Only the most significant byte is left unmasked, so it alone supplies the sign; bytes
		// 0x00 0x00 0x01 0x00 give 256 read big-endian and 65536 read little-endian.
		if (bigEndian)
			res = (buffer[position++] << 24)
					+ ((buffer[(position++)] & 0xff) << 16) + ((buffer[(position++)] & 0xff) << 8)
					+ (buffer[(position++)] & 0xff);
		else
			res = (buffer[(position++)] & 0xff) + ((buffer[(position++)] & 0xff) << 8)
					+ ((buffer[(position++)] & 0xff) << 16) + (buffer[(position++)] << 24);

		return res;
	}

	public void writeInt(int value) throws EOFException
	{
		if (this.position + 4 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before writing 4 bytes");
		if (bigEndian)
		{
			buffer[position++] = (byte) (value >>> 24);
			buffer[position++] = (byte) ((value >>> 16) & 0xff);
			buffer[position++] = (byte) ((value >>> 8) & 0xff);
			buffer[position++] = (byte) (value & 0xff);
		}
		else
		{
			buffer[position++] = (byte) (value & 0xff);
			buffer[position++] = (byte) ((value >>> 8) & 0xff);
			buffer[position++] = (byte) ((value >>> 16) & 0xff);
			buffer[position++] = (byte) (value >>> 24);
		}
	}

	public long readLong() throws EOFException
	{
		if (this.position + 8 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before reading 8 bytes");
		long val, t;
		// Each byte is widened to long before shifting, since an int shift by 32 or more would
		// wrap the shift count; only the top byte is left unmasked to keep the sign.
		if (bigEndian)
		{
			val = (long) buffer[(position++)] << 56;
			t = ((long) (buffer[(position++)] & 0xff)) << 48;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 40;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 32;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 24;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 16;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 8;
			val += t;
			t = (long) (buffer[(position++)] & 0xff);
			val += t;

		}
		else
		{
			val = (long) (buffer[(position++)] & 0xff);
			t = ((long) (buffer[(position++)] & 0xff)) << 8;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 16;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 24;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 32;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 40;
			val += t;
			t = ((long) (buffer[(position++)] & 0xff)) << 48;
			val += t;
			t = (long) buffer[(position++)] << 56;
			val += t;
		}
		return val;
	}

	public void writeLong(long value) throws EOFException
	{
		if (this.position + 8 > this.buffer.length)
			throw new EOFException("this input stream reaches the end before writing 8 bytes");
		if (bigEndian)
		{
			buffer[position++] = (byte) (value >>> 56);
			buffer[position++] = (byte) ((value >>> 48) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 40) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 32) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 24) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 16) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 8) & 0x00FF);
			buffer[position++] = (byte) (value & 0x00FF);
		}
		else
		{
			buffer[position++] = (byte) (value & 0x00FF);
			buffer[position++] = (byte) ((value >>> 8) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 16) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 24) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 32) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 40) & 0x00FF);
			buffer[position++] = (byte) ((value >>> 48) & 0x00FF);
			buffer[position++] = (byte) (value >>> 56);
		}
	}

	public static int readIntAt(byte b[], int offset, boolean bigEndian)
	{
		int res;
		// Static form of readInt on any array; it never throws for a short array but logs an error
		// and returns -1, e.g. a 3-byte array always yields -1.
		Logger2.logIf(Logger2.LEVEL_ERROR,offset + 4 > b.length, "ERROR !");
		if (offset + 4 > b.length)
			return -1;
		if (bigEndian)
			res = (b[offset++] << 24) + ((b[(offset++)] & 0xff) << 16)
					+ ((b[(offset++)] & 0xff) << 8) + (b[(offset++)] & 0xff);
		else
			res = (b[(offset++)] & 0xff) + ((b[(offset++)] & 0xff) << 8)
					+ ((b[(offset++)] & 0xff) << 16) + (b[(offset++)] << 24);
		return res;
	}

	public static void writeIntAt(byte b[], int offset, boolean bigEndian, int value)
	{
		// Logs and writes nothing when fewer than 4 bytes remain after offset.
		Logger2.logIf(Logger2.LEVEL_ERROR,offset + 4 > b.length, "ERROR !");
		if (offset + 4 > b.length)
			return;
		if (bigEndian)
		{
			b[offset++] = (byte) ((value >>> 24) & 0xff);
			b[offset++] = (byte) ((value >>> 16) & 0xff);
			b[offset++] = (byte) ((value >>> 8) & 0xff);
			b[offset++] = (byte) (value & 0xff);

		}
		else
		{
			b[offset++] = (byte) (value & 0xff);
			b[offset++] = (byte) ((value >>> 8) & 0xff);
			b[offset++] = (byte) ((value >>> 16) & 0xff);
			b[offset++] = (byte) ((value >>> 24) & 0xff);
		}
	}

	// little-endian, high byte kept signed
	public static int readShortAt(byte b[], int i)
	{
		// Example: 0xFF 0xFF gives 255 + (-256) = -1, and 0x34 0x12 gives 0x1234; there is no
		// bounds check, so i + 1 must lie inside b.
		return (b[i] & 0xff) + (b[i + 1] << 8);

	}

	public static int readUnsignedShortAt(byte b[], int i)
	{
		// Masking the signed result with 0xffff maps -1 to 65535 and leaves 0 to 32767 unchanged.
		return readShortAt(b, i) & 0xffff;
	}

	public static String readCString(byte b[], int offset, int nb /* -1 if 0 terminated */)
	{
		// A negative count limits the scan only by the array end and the first zero byte; for
		// bytes 'A' 'B' 0 'C' the decoded string is "AB", leaving out the zero and what follows
		// it.
		if (nb < 0)
			nb = b.length;
		int i = offset;
		while (i < b.length && b[i] != 0 && i < offset + nb)
			i++;

		try
		{
			// Decoded with code 1252; if CharProps.decode throws, the same byte range is rebuilt
			// with the platform default charset.
			return CharProps.decode(b, offset, i - offset, 1252);
		}
		catch (Exception ex)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "exception");
			return new String(b, offset, i - offset);
		}
	}

	public String readFixedString(int nb) throws EOFException
	{
		if (this.position + nb > this.buffer.length)
			throw new EOFException("this input stream reaches the end before reading " + nb
					+ " bytes");
		// The cursor advances by the full nb even when a zero byte ends the string earlier, so
		// fixed-width fields stay aligned.
		position += nb;
		return readCString(buffer, position - nb, nb);
	}

	public String readString(int nb)
	{
		// The nb bytes at the cursor are decoded with code 65002 and then skipped, whatever length
		// the decoded string has.
		String s = readUtf16String(position, nb);
		position += nb;
		return s;
	}

	public String readUtf16String(int offset, int nb)
	{
		// An overrun is only logged; decoding still goes ahead over the requested range.
		Logger2.logIf(Logger2.LEVEL_ERROR,offset + nb > buffer.length,
				"this input stream reaches the end before reading UTF16 string");
		return CharProps.decode(buffer, offset, nb, 65002);
	}

	public String readUtf8String(int offset, int nb)
	{
		int utfEncoding = 65001;
		return CharProps.decode(buffer, offset, nb, utfEncoding);
	}

	public String readCp1252String(int offset, int nb)
	{
		return CharProps.decode(buffer, offset, nb, 1252);
	}

	public String readEncodedString(int offset, int nb, int enc)
	{
		return CharProps.decode(buffer, offset, nb, enc);
	}

	/**
	 * No bounds check; as with setPosition, a checked read afterwards reports an overrun.
	 */
	public void skip(int nb)
	{
		position += nb;
	}

	public int readVarInt() throws EOFException
	{
		int result = 0;

		// Each byte adds its low 7 bits, most significant group first, and the first byte with the
		// high bit set ends the number; e.g. 0x01 0x82 gives (1 << 7) | 2 = 130. The loop stops
		// after limit rounds, and readByte throws EOFException if the buffer ends first.
		int limit = 8;

		byte b = readByte();

		for (int i = 0; i < limit; i++)
		{
			if ((b & 0x80) != 0)
			{
				result = (result << 7) | (b & 0x7f);
				i++;
				break;
			}
			else
			{
				result = (result << 7) | b;
			}
			b = readByte();
		}

		return result;
	}
}

package com.amazon.R.analytics;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Size helpers match the writers below: 7 payload bits per byte.
 */
public final class VarIntCodec
{
	public static int varIntSize(int value)
	{
		final int size;

		if (value < 0)
		{
			// Negative ints take the 5-byte worst case because writeVarInt treats them as
			// unsigned.
			size = 5;
		}
		else if (value < (1 << 7))
		{
			size = 1;
		}
		else if (value < (1 << 14))
		{
			size = 2;
		}
		else if (value < (1 << 21))
		{
			size = 3;
		}
		else if (value < (1 << 28))
		{
			size = 4;
		}
		else
		{
			size = 5;
		}

		return size;
	}

	public static int varLongSize(long value)
	{
		final int size;

		if (value < 0)
		{
			// Negative longs take 10 bytes, since all 64 bits are encoded as unsigned.
			size = 10;
		}
		else if (value < (1L << 7))
		{
			size = 1;
		}
		else if (value < (1L << 14))
		{
			size = 2;
		}
		else if (value < (1L << 21))
		{
			size = 3;
		}
		else if (value < (1L << 28))
		{
			size = 4;
		}
		else if (value < (1L << 35))
		{
			size = 5;
		}
		else if (value < (1L << 42))
		{
			size = 6;
		}
		else if (value < (1L << 49))
		{
			size = 7;
		}
		else if (value < (1L << 56))
		{
			size = 8;
		}
		else
		{
			size = 9;
		}

		return size;
	}

	public static int zigZagIntSize(int value)
	{
		final int size;

		// ZigZag maps -64..63 to 0..127, so these values fit in one byte.
		if (value >= -(1 << 6) && value <= (1 << 6) - 1)
		{
			size = 1;
		}
		else if (value >= -(1 << 13) && value <= (1 << 13) - 1)
		{
			size = 2;
		}
		else if (value >= -(1 << 20) && value <= (1 << 20) - 1)
		{
			size = 3;
		}
		else if (value >= -(1 << 27) && value <= (1 << 27) - 1)
		{
			size = 4;
		}
		else
		{
			size = 5;
		}

		return size;
	}

	public static int zigZagLongSize(long value)
	{
		final int size;

		if (value >= -(1L << 6) && value <= (1L << 6) - 1)
		{
			size = 1;
		}
		else if (value >= -(1L << 13) && value <= (1L << 13) - 1)
		{
			size = 2;
		}
		else if (value >= -(1L << 20) && value <= (1L << 20) - 1)
		{
			size = 3;
		}
		else if (value >= -(1L << 27) && value <= (1L << 27) - 1)
		{
			size = 4;
		}
		else if (value >= -(1L << 34) && value <= (1L << 34) - 1)
		{
			size = 5;
		}
		else if (value >= -(1L << 41) && value <= (1L << 41) - 1)
		{
			size = 6;
		}
		else if (value >= -(1L << 48) && value <= (1L << 48) - 1)
		{
			size = 7;
		}
		else if (value >= -(1L << 55) && value <= (1L << 55) - 1)
		{
			size = 8;
		}
		else if (value >= -(1L << 62) && value <= (1L << 62) - 1)
		{
			size = 9;
		}
		else
		{
			size = 10;
		}

		return size;
	}

	/**
	 * Integer division truncates toward zero: 199 gives 1 and -199 gives -1.
	 */
	public static long divideByHundred(long value)
	{
		return value / 100;
	}

	/**
	 * Writes a UTF-8 string, prefixed by its byte length as a var int.
	 */
	public static void writeString(DataOutput output, String string) throws IOException
	{
		byte[] bytes = string.getBytes("UTF-8");
		writeVarInt(output, bytes.length);
		output.write(bytes);
	}

	/**
	 * Writes an int using the high bit in each successive byte to signal
	 * whether there are more bytes to write.
	 */
	public static void writeVarInt(DataOutput output, int value) throws IOException
	{
		int remaining = value;

		// Example: 300 writes 0xAC then 0x02.
		while ((remaining & (~0x7F)) != 0)
		{
			byte nextByte = (byte)((remaining & 0x7F) | 0x80);
			output.writeByte(nextByte);
			// The unsigned shift lets a negative value reach zero, so it ends after 5 bytes.
			remaining >>>= 7;
		}

		output.writeByte(remaining & 0x7F);
	}

	/**
	 * Writes a long using the high bit in each successive byte to signal
	 * whether there are more bytes to write.
	 */
	public static void writeVarLong(DataOutput output, long value) throws IOException
	{
		long remaining = value;

		while ((remaining & (~0x7FL)) != 0)
		{
			output.writeByte(((int)remaining & 0x7F) | 0x80);
			remaining >>>= 7;
		}

		output.writeByte(((int)remaining) & 0x7F);
	}

	/**
	 * Writes a signed int using ZigZag to decide where to place the sign and
	 * the high bit in each successive byte to signal whether there are more
	 * bytes to write.
	 */
	public static void writeZigZagInt(DataOutput output, int value) throws IOException
	{
		// Example: -1 becomes 1 and 1 becomes 2, so small magnitudes stay short.
		writeVarInt(output, (value << 1) ^ (value >> 31));
	}

	/**
	 * Writes a signed long using ZigZag to decide where to place the sign and
	 * the high bit in each successive byte to signal whether there are more
	 * bytes to write.
	 */
	public static void writeZigZagLong(DataOutput output, long value) throws IOException
	{
		writeVarLong(output, (value << 1) ^ (value >> 63));
	}

	private VarIntCodec()
	{
	}
}

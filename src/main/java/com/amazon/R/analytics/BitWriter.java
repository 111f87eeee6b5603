/*
 * Packs single bits and unary-coded runs into bytes, least significant bit first. Finished bytes
 * go to the buffer, while the partial byte is held until eight bits fill it or writeTo emits it.
 */
package com.amazon.R.analytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class BitWriter
{
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(2000);
	private int currentByte;
	private int bitCount;

	public void writeBit(boolean value)
	{
		if (value)
		{
			currentByte |= 1 << bitCount;
		}

		advanceBit();
	}

	/**
	 * Writes length zero bits followed by one set bit. For example, with bitCount 3 and length 10,
	 * the current byte is flushed after five zeros, five more zeros follow, and bit 5 of the new
	 * byte is set.
	 */
	public void writeBitRun(int length)
	{
		int lengthToWrite = length;

		if (8 - bitCount <= lengthToWrite)
		{
			int bitsNeeded = 8 - bitCount;
			lengthToWrite -= bitsNeeded;

			buffer.write(currentByte);
			currentByte = 0;
			bitCount = 0;
		}

		while (lengthToWrite >= 8)
		{
			buffer.write(0);
			lengthToWrite -= 8;
		}

		if (lengthToWrite > 0)
		{
			bitCount += lengthToWrite;
		}

		currentByte |= 1 << bitCount;

		advanceBit();
	}

	public void reset()
	{
		buffer.reset();
		currentByte = 0;
		bitCount = 0;
	}

	public int getSize()
	{
		return buffer.size() + ((bitCount > 0) ? 1 : 0);
	}

	public void writeTo(DataOutput out,
						OutputStream raw) throws IOException
	{
		buffer.writeTo(raw);

		if (bitCount > 0)
		{
			raw.write(currentByte);
		}
	}

	private void advanceBit()
	{
		++bitCount;

		if (bitCount == 8)
		{
			buffer.write(currentByte);
			currentByte = 0;
			bitCount = 0;
		}
	}
}

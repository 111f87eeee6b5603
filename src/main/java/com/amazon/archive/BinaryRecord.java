/*
 * Copies the public, non-static, non-final fields of a subclass into and out of a byte array as
 * big-endian values, using reflection. size, readFrom and writeTo each walk the same getFields()
 * list with the same filter, so they see the fields in one shared order. A byte takes 1 byte, a
 * short 2, an int 4, and a byte[] its current length. When a subclass has a public int field named
 * hsize, remainingSize stops reading and writing once that many bytes are done. Any bytes left
 * before hsize is reached become the tail, which writeTo appends and size counts.
 */
package com.amazon.archive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads and writes the public, non-static, non-final fields of a subclass as big-endian
 * values in declaration order. Bytes beyond the fields, up to the optional "hsize" field,
 * are kept as a tail.
 */
public class BinaryRecord
{
	/**
	 * Set only by readFrom; it stays null when no hsize is usable or the fields already reach
	 * hsize.
	 */
	private byte[] tail = null;

	public int size()
	{
		int size = 0;
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			int mod = field.getModifiers();
			// The same filter appears in readFrom and writeTo, so the size computed here lines up
			// with the bytes those methods move.
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && Modifier.isPublic(mod))
			{
				Class type = field.getType();
				try
				{
					if (type.equals(byte.class))
					{
						size += 1;
					}
					else if (type.equals(short.class))
					{
						size += 2;
					}
					else if (type.equals(int.class))
					{
						size += 4;
					}
					else if (type.equals(byte[].class))
					{
						// A byte[] field must already be allocated, because its current length is
						// its serialized size.
						byte[] barr = (byte[])field.get(this);
						size += barr.length;
					}
					else
					{
						throw new IllegalStateException("Unsupported type");
					}
				}
				catch (IllegalAccessException e)
				{
					// A field that cannot be read adds nothing to the size; the trace is printed.
					e.printStackTrace();
				}
			}
		}
		if (tail != null)
		{
			size += tail.length;
		}
		return size;
	}
	
	public int readFrom(byte[] data, int offset)
	{
		int pos = offset;
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && Modifier.isPublic(mod))
			{
				Class type = field.getType();
				try
				{
					if (type.equals(byte.class))
					{
						field.setByte(this, data[pos++]);
					}
					else if (type.equals(short.class))
					{
						// The first byte keeps its sign and the second is masked: bytes 0xFF, 0xFE
						// give -256 + 254 = -2, which is 0xFFFE as a short.
						field.setShort(this, (short)((data[pos++] << 8) + (data[pos++] & 0xFF)));
					}
					else if (type.equals(int.class))
					{
						// Example: bytes 0x00, 0x00, 0x01, 0x02 give (1 << 8) + 2 = 258.
						field.setInt(this, (data[pos++] << 24) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF));
					}
					else if (type.equals(byte[].class))
					{
						// The array is filled in place, and its existing length decides how many
						// bytes are consumed.
						byte[] barr = (byte[])field.get(this);
						for (int j = 0; j < barr.length; j++)
						{
							barr[j] = data[pos++];
						}
					}
					else
					{
						throw new IllegalStateException("Unsupported type");
					}
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				// Checked after each field. With hsize 8 and fields int, int, short, reading stops
				// after the two ints and the short is left untouched.
				int remaining = remainingSize(pos - offset);
				if (remaining <= 0)
				{
					break;
				}
			}
		}
		int remaining = remainingSize(pos - offset);
		// Integer.MAX_VALUE means there is no usable hsize, so no tail is kept. With hsize 12 and
		// 8 bytes consumed, a 4-byte tail is copied.
		if (remaining > 0 && remaining != Integer.MAX_VALUE)
		{
			tail = new byte[remaining];
			for (int i = 0; i < tail.length; i++)
			{
				tail[i] = data[pos++];
			}
		}
		else
		{
			tail = null;
		}
		// The count includes the tail bytes.
		return pos - offset;
	}

	public int writeTo(byte[] data, int offset)
	{
		int pos = offset;
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && Modifier.isPublic(mod))
			{
				Class type = field.getType();
				try
				{
					if (type.equals(byte.class))
					{
						data[pos++] = field.getByte(this);
					}
					else if (type.equals(short.class))
					{
						short s = field.getShort(this);
						data[pos++] = (byte)(s >>> 8);
						data[pos++] = (byte)(s & 0xFF);
					}
					else if (type.equals(int.class))
					{
						int d = field.getInt(this);
						data[pos++] = (byte)(d >>> 24);
						data[pos++] = (byte)((d >>> 16) & 0xFF);
						data[pos++] = (byte)((d >>> 8) & 0xFF);
						data[pos++] = (byte)(d & 0xFF);
					}
					else if (type.equals(byte[].class))
					{
						byte[] barr = (byte[])field.get(this);
						for (int j = 0; j < barr.length; j++)
						{
							data[pos++] = barr[j];
						}
					}
					else
					{
						throw new IllegalStateException("Unsupported type");
					}
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				// This is the same hsize cut-off as in readFrom, so a record that was read is
				// written back with the same field span.
				int remaining = remainingSize(pos - offset);
				if (remaining <= 0)
				{
					break;
				}
			}
		}
		// The tail captured by the last readFrom is replayed after the fields.
		if (tail != null)
		{
			for (int i = 0; i < tail.length; i++)
			{
				data[pos++] = tail[i];
			}
		}
		return pos - offset;
	}
	
	/**
	 * Returns hsize minus consumed, which is negative once consumed passes hsize. It returns
	 * Integer.MAX_VALUE when there is no public hsize field, when that field cannot be read as an
	 * int, or when it is zero or less.
	 */
	public int remainingSize(int consumed)
	{
		int hsize = 0;
		try
		{
			Field size = getClass().getField("hsize");
			hsize = size.getInt(this);
			if (hsize <= 0)
			{
				return Integer.MAX_VALUE;
			}
		}
		catch (Exception e)
		{
			return Integer.MAX_VALUE;
		}
		return hsize - consumed;
	}
}

/*
 * Holds string settings and byte-array blobs in two Hashtables and serialises each one as a flat
 * record that is read until end of stream. load and save hand this table to the PersistentSetting
 * singleton, which keeps strings and blobs in separate records of the book's parameter file. The
 * flag decides whether the BookSettings record is read and written as well.
 */
package com.g.settings;

import com.g.a.mobi.PdbStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ParameterTable represent a layer over a Hashtable for simplicity of the
 * api. it can store String and blob (byte[]) object.
 */
public class ParameterTable
{
	/**
	 * string values by key
	 */
	private Hashtable values = new Hashtable();

	/**
	 * byte array values by key
	 */
	public BlobTable blobs = new BlobTable();

	/**
	 * Passed as readParameters to load and as writeParameters to save; the no-argument constructor
	 * sets it to true.
	 */
	private final boolean flag;

	public ParameterTable()
	{
		this(true);
	}

	public ParameterTable(boolean flag)
	{
		this.flag = flag;
	}

	/**
	 * Hashtable rejects a null key or value with NullPointerException, so clear an entry with
	 * removeString instead.
	 */
	public void putString(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * A missing key returns defaultValue, which may itself be null.
	 */
	public String getString(String key, String defaultValue)
	{
		String val = (String) values.get(key);
		if (val != null)
		{
			return val;
		}
		return defaultValue;
	}

	public String removeString(String key)
	{
		return (String) values.remove(key);
	}

	public boolean load(PdbStore pdbFactory, String bookName)
	{
		return PersistentSetting.getInstance().load(pdbFactory, bookName, flag, this);
	}

	/**
	 * Writes to the file and table stored by the most recent load through the singleton, so load
	 * must run before save.
	 */
	public void save() throws IOException
	{
		PersistentSetting.getInstance().save(flag);
	}

	/**
	 * Table of byte array values.
	 */
	public static class BlobTable
	{

		private Hashtable blobs = new Hashtable();

		private BlobTable()
		{

		}

		public void putBlob(String key, byte[] value)
		{
			blobs.put(key, value);
		}

		public byte[] getBlob(String key, byte[] defaultValue)
		{
			byte[] val = (byte[]) blobs.get(key);
			if (val != null)
			{
				return val;
			}
			return defaultValue;
		}

		public byte[] removeBlob(String key)
		{
			return (byte[]) blobs.remove(key);
		}

		/**
		 * Each entry is a UTF key, an int length and that many bytes, repeated with no count;
		 * EOFException marks the end. Clearing first means entries missing from the record do not
		 * survive a reload.
		 */
		public void read(DataInputStream stream) throws IOException
		{
			String key;
			byte[] value;
			blobs.clear();
			try
			{
				while (true)
				{
					key = stream.readUTF();
					int dataLength = stream.readInt();
					value = new byte[dataLength];
					stream.read(value);

					blobs.put(key, value);
				}
			}
			catch (EOFException e)
			{
			}
		}

		public void write(DataOutputStream stream) throws IOException
		{
			String key;
			byte[] value;
			Enumeration keys = blobs.keys();
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();

				value = (byte[]) blobs.get(key);
				stream.writeUTF(key);
				stream.writeInt(value.length);
				stream.write(value);
			}
			stream.flush();
		}
	}

	/**
	 * Reads pairs of UTF strings until end of stream. A key whose value is cut off by EOF is not
	 * stored.
	 */
	public void read(DataInputStream stream) throws IOException
	{
		String key, value;

		values.clear();
		try
		{
			while (true)
			{
				key = stream.readUTF();
				value = stream.readUTF();

				values.put(key, value);
			}
		}
		catch (EOFException e)
		{

		}
	}

	/**
	 * Entries come out in Hashtable enumeration order, not insertion order; read does not depend
	 * on the order.
	 */
	public void write(DataOutputStream stream) throws IOException
	{
		String key, value;

		Enumeration keys = values.keys();

		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			value = (String) values.get(key);
			stream.writeUTF(key);
			stream.writeUTF(value);
		}
		stream.flush();
	}
}

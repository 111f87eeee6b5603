/*
 * Process-wide singleton that stores book settings in a four-record parameter file. Record 0 holds
 * BookSettings, record 1 is kept empty, record 2 holds the string table and record 3 the blob
 * table of a ParameterTable. load opens the file, remembers it and the table, and fills both from
 * the records. save writes them back into that same file, so it depends on a prior load.
 */
package com.g.settings;

import com.app.core.log.Logger2;
import com.g.a.layout.BookSettings;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.ReadWritePdb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistentSetting
{
	private static PersistentSetting instance = null;

	/* values are read from the file and can be accessed by parameters member */
	private BookSettings parameters = null;

	private ParameterTable table = null;

	/* used when parameters is changed and should be serialized in the file */
	private ReadWritePdb file = null;

	public static PersistentSetting getInstance()
	{
		if (instance == null)
		{
			instance = new PersistentSetting();
		}

		return instance;
	}

	private void logLoadFailure(Exception e)
	{
		Logger2.log(Logger2.LEVEL_WARN, "PersistentSetting.load: Failed loading parameter file. Is it the first application launch ? ");
		if ( e != null )
		{
			Logger2.log(Logger2.LEVEL_WARN, "PersistentSetting.load:     " + e.getMessage());
		}
	}

	/*
	 * return true is all the parameters exists in the file and no exception
	 * happen
	 */
	public boolean load(PdbStore pdbFactory, String bookName, boolean readParameters, ParameterTable paramTable)
	{
		Logger2.log(Logger2.LEVEL_DEBUG, "PersistentSetting.load: Loading settings");
		boolean result = true;
		// A fresh BookSettings replaces the old one on every load, even when readParameters is
		// false. In that case getParameters returns a newly constructed object.
		parameters = new BookSettings();
		table = paramTable;
		file = new ReadWritePdb(pdbFactory, bookName, "PARAMETER_PAR", "MPAR", null);

		// At least three records are required, because record 2 holds the string table. A new or
		// short file logs a warning and returns false without reading anything.
		if (file.getRecordCount() > 2)
		{
			if (readParameters)
			{
				try
				{
					// Each record is read in its own try, so a failure in one is logged and makes
					// the result false while the others still load.
					parameters.readFrom(new DataInputStream(new ByteArrayInputStream(file.getRecord(0))));
				}
				catch (Exception e)
				{
					logLoadFailure(e);
					result = false;
				}
			}
			try
			{
				table.read(new DataInputStream(new ByteArrayInputStream(file.getRecord(2))));
			}
			catch (Exception e)
			{
				logLoadFailure(e);
				result = false;
			}
			// Record 3 is optional. When it is absent the blob table is not read and keeps
			// whatever it already held.
			if (file.getRecordCount() > 3)
			{
				try
				{
					table.blobs.read(new DataInputStream(new ByteArrayInputStream(file.getRecord(3))));
				}
				catch (Exception e)
				{
					logLoadFailure(e);
					result = false;
				}
			}
		}
		else
		{
			logLoadFailure(null);
			result = false;
		}
		return result;
	}

	public BookSettings getParameters()
	{
		return parameters;
	}

	public void save(boolean writeParameters) throws IOException
	{
		Logger2.log(Logger2.LEVEL_DEBUG, "PersistentSetting.save: Saving settings");
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// With writeParameters false the stream stays empty, and record 0 is still written, as an
		// empty record.
		if (writeParameters)
		{
			/* parameters --> record 0 */
			parameters.writeTo(new DataOutputStream(os));
		}

		// For each index n from 0 to 3, a count above n means record n exists and is replaced;
		// otherwise it is added. Handling the records in order keeps the indexes aligned.
		if (file.getRecordCount() > 0)
		{
			file.setRecord(os.toByteArray(), 0);
		}
		else
		{
			file.addRecord(os.toByteArray());
		}

		/* record 1 is written empty */
		os = new ByteArrayOutputStream();
		if (file.getRecordCount() > 1)
		{
			file.setRecord(os.toByteArray(), 1);
		}
		else
		{
			file.addRecord(os.toByteArray());
		}

		/* paramTable --> record 2 */
		os = new ByteArrayOutputStream();
		table.write(new DataOutputStream(os));
		if (file.getRecordCount() > 2)
		{
			file.setRecord(os.toByteArray(), 2);
		}
		else
		{
			file.addRecord(os.toByteArray());
		}

		/* blobTable --> record 3 */
		os = new ByteArrayOutputStream();
		table.blobs.write(new DataOutputStream(os));
		if (file.getRecordCount() > 3)
		{
			file.setRecord(os.toByteArray(), 3);
		}
		else
		{
			file.addRecord(os.toByteArray());
		}

		file.save();
	}
}

/*
 * Opens one index at a time through a PdbStore and walks it with a shared cursor. open chooses the
 * starting record. In plain mode that is the header's startOffset. For keyed, exact or range
 * headers it is an offset found through a table located by the book's MobiHeader, and range mode
 * also builds a filter. The move and search methods update the cursor and, when a filter exists,
 * pass it through searcher.moveToNearIndex. getNextItem turns the entry at the cursor into an
 * IndexItem. write and read save and restore the header plus cursor, so StateHistory can undo and
 * redo index browsing.
 */
package com.g.a.layout;

import com.calladex.mobi.MobiHeader;
import com.g.a.b.b.index.PatternTableReader;
import com.g.a.b.b.index.Position;
import com.g.a.b.b.index.TableFormatException;
import com.g.a.b.b.index.WordIndex;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.g.settings.history.HistoryException;
import com.g.settings.history.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class IndexManager implements Persistable
{
	private final PdbStore factory;

	private WordIndex page;
	private IndexHeader header;
	/**
	 * The cursor is the only navigation state. open resets it, and moveToPosition and searchItem
	 * change it only after every step succeeds.
	 */
	private final Position cursor = new Position();
	private RecordSource file;
	private PatternTableReader searcher;
	/**
	 * Non-null only after a range-mode open. close clears it, so navigation runs unfiltered
	 * whenever it is null.
	 */
	private int[] filter = null;

	public IndexManager( final PdbStore pdbFactory )
	{
		Logger2.logIf( Logger2.LEVEL_ERROR, pdbFactory == null, "IndexManager: pdbFactory is null");
		factory = pdbFactory;
	}

	public boolean open( final IndexHeader newHeader )
	{
		// The reset runs before the same-index check, so even reopening the current index returns
		// to the start.
		cursor.reset();

		if ( header != null )
		{
			// Same name, mode, keyName, searchKey and keyValue counts as already open.
			if ( header.indexName.equals(newHeader.indexName) && newHeader.matchMode == header.matchMode
					&& Objects.equals( header.keyName, newHeader.keyName )
					&& Objects.equals( header.searchKey, newHeader.searchKey )
					&& Objects.equals( header.keyValue, newHeader.keyValue ))
				return true;
			close();
		}

		// Assigned before any lookup so that each failure path below can call close() to drop it
		// along with the file.
		header = newHeader;
		file = factory.openReader( header.indexName );
		if ( file == null )
		{
			close();
			return false;
		}
		try
		{
			// The default start record. It is used as is in default mode without keyName, and also
			// when the book's thirdIndexRecord is negative.
			int first = header.startOffset;
			if ( newHeader.matchMode != IndexHeader.MODE_DEFAULT ||
					( newHeader.keyName != null && !newHeader.keyName.equals(""))
				)
			{
				// Inside this block the local name header holds record 0's bytes and hides the
				// field, which is why the mode and key checks read newHeader.
				byte[] header = file.readRecord(0);
				MobiHeader headerPalmDoc = new MobiHeader(file.readHeaderRecord(), header, false);
				if (headerPalmDoc.thirdIndexRecord >= 0)
				{
					int position;

					// Values looked up in this table are treated as offsets from
					// eleventhIndexRecord, which is added to them to get the start record.
					WordIndex page2 = new WordIndex(file, headerPalmDoc.thirdIndexRecord);
					PatternTableReader searcher2 = new PatternTableReader( page2 );

					if ( newHeader.matchMode == IndexHeader.MODE_EXACT)
					{
						// Exact mode needs a non-empty searchKey. Without one, the open fails and
						// all state is cleared.
						if ( newHeader.searchKey == null || newHeader.searchKey.equals("")) { close(); return false; }
						position =  searcher2.getSecondValue( newHeader.searchKey );
					} else
					{
						position = searcher2.getFirstValue( newHeader.keyName );


						if ( newHeader.matchMode == IndexHeader.MODE_RANGE)
						{

							if ( newHeader.searchKey == null || newHeader.keyValue == null ||
									newHeader.searchKey.equals("") || newHeader.keyValue.equals("")) { close(); return false; }

							// position2 locates, again relative to eleventhIndexRecord, the table
							// the filter is read from. counter, narrowed to a byte, is passed with
							// keyValue to collect the filter values.
							int position2 = searcher2.getSecondValue( newHeader.searchKey );
							int counter = searcher2.getValueForKey( newHeader.searchKey, position );

							WordIndex page4 = new WordIndex(file, position2 + headerPalmDoc.eleventhIndexRecord);
							PatternTableReader searcher4 = new PatternTableReader( page4 );
							filter = searcher4.getValuesForKey( newHeader.keyValue, (byte) counter );
						}
					}
					first = position + headerPalmDoc.eleventhIndexRecord;
				}
			}
			page = new WordIndex(file, first );
		} catch (final IndexException ex)
		{
			close();
			return false;
		} catch ( final TableFormatException e )
		{
			close();
			return false;
		}

		// Only reached on success. page is now non-null, which is what isOpen and each navigation
		// method check.
		searcher = new PatternTableReader( page );
		return true;
	}

	public boolean isOpen()
	{
		return page != null;
	}

	/**
	 * Clearing header also means the next open of an identical header reopens the file instead of
	 * returning early.
	 */
	public void close()
	{
		header = null;
		if ( file != null )
			file.close();
		file = null;
		page = null;
		searcher = null;
		filter = null;
	}

	/**
	 * Returns the header's title, not indexName; when nothing is open it logs an error and returns
	 * null.
	 */
	public String getIndexName()
	{
		if ( header == null)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "No Index opened !");
			return null;
		}
		return (header.title);
	}

	/**
	 * Puts the cursor on the first entry and, if a filter exists, adjusts it with moveToNearIndex.
	 * Returns false when either step returns false or the table format is bad.
	 */
	public boolean moveToFirst()
	{
		if ( page == null)
		{
			Logger2.logIf(Logger2.LEVEL_ERROR, page == null, "No Index opened !");
			return false;
		}
		cursor.reset();
		try
		{
			if ( !page.findFirst( cursor ))
			{
				return false;
			}
			if (filter == null)
			{
				return true;
			}
			if (!searcher.moveToNearIndex( cursor, filter ))
			{
				return false;
			}

			return true;
		}
		catch (final TableFormatException e)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "getFirstItem: Internal Error. Report it to Examplesoft");
			return false;
		}
	}

	public boolean moveToPosition( final int nbSteps )
	{
		if (page == null)
		{
			Logger2.logIf(Logger2.LEVEL_ERROR, page == null, "No Index opened !");
			return false;
		}

		// Works on a copy, so a failed shift or filter step leaves the cursor where it was.
		final Position curPointer = new Position( cursor.line,  cursor.column );
		if ( !page.shiftCursor( curPointer, nbSteps))
		{
			return false;
		}
		if ( filter != null && !searcher.moveToNearIndex( curPointer, filter ))
		{
			return false;
		}
		cursor.setFrom( curPointer );
		return true;
	}

	public boolean searchItem( final String item )
	{
		if (page == null)
		{
			Logger2.logIf(Logger2.LEVEL_ERROR, page == null, "No Index opened !");
			return false;
		}

		try
		{
			final Position curPointer = new Position( cursor.line,  cursor.column );
			// locate's result is ignored. findFirst then settles the copied position, and the
			// cursor moves only if that step and the filter step succeed.
			page.locate( item, curPointer, false, true );

			if ( !page.findFirst( curPointer ))
			{
				return false;
			}

			if ( filter != null && !searcher.moveToNearIndex( curPointer, filter ))
			{
				return false;
			}
			cursor.setFrom( curPointer );
			return true;
		}
		catch (final TableFormatException e)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "searchItem: Internal Error. Report it to Examplesoft");
			return false;
		}
	}

	public IndexItem getNextItem()
	{
		if (page == null)
		{
			Logger2.logIf(Logger2.LEVEL_ERROR, page == null, "No Index opened !");
			return null;
		}

		try
		{
	        if ( filter != null && !searcher.moveToNearIndex( cursor, filter ))
	        {
	        	return null;
	        }

	        final String text = page.getString( cursor );

			Logger2.log(Logger2.LEVEL_DEBUG, "text index: " + text);

			// In exact mode no value is read and the position stays -1. Every item is built with
			// MATCH_TYPE_FIRST.
			int position = -1;

			if (!header.isExact())
			{
				position = searcher.getValue( cursor );
			}

			return new IndexItem( text, position, IndexItem.MATCH_TYPE_FIRST, header );
		}
		catch (final TableFormatException e)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "getNextItem: Internal Error. Report it to Examplesoft");
			return null;
		}
	}

    /**
     * Writes the header, then the cursor's line and column as two ints; read expects exactly this
     * layout.
     */
    public void write( final OutputStream os ) throws IOException
	{
		Logger2.logIf(Logger2.LEVEL_ERROR, header == null, "No Index opened !");
		header.write(os);
        final DataOutputStream dos = new DataOutputStream( os );
		dos.writeInt(cursor.line);
		dos.writeInt(cursor.column);
	}

    public void read( final InputStream is ) throws IOException, HistoryException
	{
		// open must come first because it resets the cursor, so the saved line and column are
		// applied only after the index is reopened. A failed open is turned into a
		// HistoryException, so StateHistory treats the state as unavailable.
		if (!open( new IndexHeader( is ) ))
		{
			throw new HistoryException(HistoryException.stateNotAvailableCode);
		}
        final DataInputStream dis = new DataInputStream( is );
		cursor.line = dis.readInt();
		cursor.column = dis.readInt();
	}
}

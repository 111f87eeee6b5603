package com.g.a.b.b.index;

import com.g.a.layout.Record;
import com.g.a.layout.RecordNavigator;
import com.fentalix.reader.cache.MobiBook;
import com.app.core.log.Logger2;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * This class represents the table of contents
 * 
 */
public class TocReader implements RecordNavigator
{
    //~ Instance/static variables .............................................

    /** The word index */
    WordIndex index;

    /** The PatternTableReader associated with the open index */
    PatternTableReader indexReader;
    
    // The identifier of the e-book this TOC belongs to
    String bookId = "";

    // The resource index
    WordIndex searchIndex = null;

    // The reader for the resource index
    PatternTableReader searchReader = null;
    
    /**
     * Added to a record number read from the search index; only entries whose type table holds
     * this offset are used as resource entries in findIndex.
     */
    int recordOffset;

    /**
     * Added to each masthead record number before it is read from the search index; setRange
     * raises negative values to zero.
     */
    int recordBase;
    
    /**
     * Index key prefix that marks absolute entries; readFirst locates the first key at this
     * prefix.
     */
    private final String separator = "|";
   
    /**
     * Sets the index in which to obtain the TOC Items
     * 
     * This method must be called before any methods of this object are used.
     * 
     * @param index
     *        The compressed index to obtain pattern information from
     * 
     * @param eBookIdentifier
     *        The name of the ebook within the index
     * 
     * @exception IllegalArgumentException
     *            when the index is NULL or the eBookIdentifier is NULL or empty
     */
    public void initialize(WordIndex index, String eBookIdentifier) throws IllegalArgumentException
    {

        // Checked before any field is assigned, so a null index leaves this reader unchanged.
        if (index == null)
        {
            throw new IllegalArgumentException("The index should not be NULL");
        }
        
        // Stored before the identifier check, so an empty identifier throws with the new index
        // already set and the old table reader kept.
        this.index = index;
        
        // Entries built from an empty name fail isValid2, so every lookup would return null.
        if (eBookIdentifier == null || eBookIdentifier.equals(""))
        {
            throw new IllegalArgumentException("The eBookIdentifier should not be NULL");
        }

        this.bookId = eBookIdentifier;
        // Created only here, so every navigation method needs initialize to have run first.
        indexReader = new PatternTableReader(index);
    }

    /**
     * Keeps the resource index and record offsets used for author, description and masthead
     * lookup; passing null turns that lookup off.
     */
    public void setRange(WordIndex index, int base, int offset)
    {
        this.searchIndex = index;
        this.recordOffset = offset;
        this.recordBase = base;
        // Dropped so that findIndex builds a table reader for the new index on its next call, not
        // reusing one bound to the previous index.
        searchReader = null;
        
        // A negative base is raised to zero; a negative offset is kept and only has to match the
        // stored value exactly.
        if (recordBase < 0)
            recordBase = 0;
    }

    /**
     * Returns the TocEntry for the given ToC reference
     * 
     * @param cache
     *        The cached mobi document instance
     * 
     * @param tocRef
     *        The ToC reference
     */
    public Record readItem(MobiBook cache, int tocRef) throws IOException
    {
        Record ret = null;

        try
        {
            // A null cache gives null rather than an exception.
            if (cache != null)
            {
                // A null position, meaning no entry for the reference, also gives null.
                Position pos = cache.findEntry(tocRef, index);

                if (pos != null)
                {
                    ret = buildItem(pos);
                }
            }
        }
        catch (EOFException ex)
        {
            // Both index failures are rethrown as IOException without a cause, so the original
            // stack trace stays only in the log.
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the TOCItem from a position");
            throw new IOException("EOFException when trying to get the TOCItem from a position");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the TOCItem from a position");
            throw new IOException("IndexException when trying to get the TOCItem from a position");
        }

        return ret;
    }

    /**
     * Returns the item following the given <code>Record</code>: its first
     * child, else its next sibling, else the next sibling of the nearest
     * ancestor that has one.
     * 
     * @param theItem
     *        The <code>Record</code> to start from.
     * 
     * @return The following item or <code>NULL</code> if none exists.
     * 
     * @exception IOException
     *            When there is a problem during finding the following item,
     */
    public Record previous(Record theItem) throws IOException
    {
        // Despite its name, this walks forward: first child, then next sibling, then the next
        // sibling of the nearest ancestor that has one.
        Record tocEntry = null;
        Record parent = theItem;

        // if the item has children, return the first child
        tocEntry = insertAfter(parent);

        // Reached only for an item with no first child, or one that is null or has no index
        // position.
        if (tocEntry == null)
        {
            // No children,
            // the following item is the next sibling or its parent's
            // next sibling
            Record previous = parent;

            // Each pass climbs one level; the loop ends at the first ancestor sibling found or at
            // the root, whose parent lookup gives null.
            while ((tocEntry = remove(previous)) == null)
            {
                // no next sibling, store the parent
                if ((previous = insertBefore(parent)) == null)
                {
                    // Top of the tree with no later sibling: the item is last and null is
                    // returned.
                    break;
                }
                else
                {
                    // move up a level to look for the parent's next
                    // sibling
                    parent = previous;
                }
            }
        }

        return tocEntry;
    }

    /**
     * Returns the item preceding the given <code>Record</code>: the deepest
     * last child of its previous sibling, the previous sibling itself, or
     * else its parent.
     * 
     * @param theItem
     *        The <code>Record</code> to start from.
     * 
     * @return The preceding item or <code>NULL</code> if none exists.
     * 
     * @exception IOException
     *            When there is a problem during finding the preceding item,
     */
    public Record next(Record theItem) throws IOException
    {
        // Despite its name, this walks backward in reading order.
        Record tocEntry = null;
        Record parent = theItem;

        // if the item has a previous sibling, return the previous sibling's
        // deepest last child, otherwise return the parent
        if ((tocEntry = find(parent)) == null)
        {
            // With no previous sibling, the item before is the parent, or null at the first
            // top-level entry.
            tocEntry = insertBefore(parent);
        }
        else
        {
            // A sibling without children is its own deepest last child, so it is kept as the
            // result.
            if ((parent = getDeepestLastChild(tocEntry)) != null)
            {
                tocEntry = parent;
            }
        }

        return tocEntry;
    }

    /**
     * Returns the first TOCItem in the ToC.
     * 
     * @return The first TOCItem in the ToC.
     * 
     * @exception IOException
     *            when reading the index fails.
     */
    public Record readFirst() throws IOException
    {
        // A fresh position is searched for the first key at the separator, the first absolute
        // entry.
        Position pos = new Position();
        // Unlike readLast, index failures here are not caught and converted.
        index.locate(separator, pos, true, true);
        return buildItem(pos);
    }

    /**
     * Returns the TocEntry at the reset index position.
     * 
     * @return The TocEntry at the reset index position.
     * 
     * @exception IOException
     *            when the entry can not be obtained due to
     *            either a <code>TableFormatException</code> or an
     *            <code>EOFException</code> being thrown.
     */
    public Record readLast() throws IOException
    {
        try
        {
            // Reset places the position at the start of the index, so this and readFirst can
            // return different entries.
            Position pos = new Position();
            pos.reset();
            return (buildItem(pos));
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the First Toc TOCItem entry");
            throw new IOException("EOFException when trying to get the First Toc TOCItem entry");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the First Toc TOCItem entry");
            throw new IOException("IndexException when trying to get the First Toc TOCItem entry");
        }
    }

    /**
     * Returns the parent of the give <code>TocEntry</code>.
     * 
     * @param parameterTOCItem
     *        The TOCItem to get the parent for.
     * 
     * @return The parent of the give <code>TocEntry</code>.
     * 
     * @exception IOException
     *            when the parent of the TOCItem can not be obtained due to
     *            either a <code>TableFormatException</code> or an
     *            <code>EOFException</code> being thrown.
     */
    public Record insertBefore(Record parameterTOCItem) throws IOException
    {
        // Parent, first-child, and last-child lookups differ only in the link type passed to
        // getItemOfType.
        Record ret = null;

        try
        {
            // Link type 277 holds the parent; find and remove read it too to decide whether two
            // entries share a parent.
            ret = getItemOfType(parameterTOCItem, 277);
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get parent TOCItem from the child TOCItem");
            throw new IOException("EOFException when trying to get parent TOCItem from the child TOCItem");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get parent TOCItem from the child TOCItem");
            throw new IOException("IndexException when trying to get parent TOCItem from the child TOCItem");
        }

        return ret;
    }

    /**
     * Returns the first child of the given <code>TOCItem</code>.
     * 
     * @param parameterTOCItem
     *        The TOCItem to get the first child for.
     * 
     * @return The first child of the given <code>TOCItem</code>.
     * 
     * @exception IOException
     *            when the first child of the TOCItem can not be obtained due to
     *            either a <code>TableFormatException</code> or an
     *            <code>EOFException</code> being thrown.
     */
    public Record insertAfter(Record parameterTOCItem) throws IOException
    {
        Record ret = null;

        try
        {
            // Link type 278 holds the first child.
            ret = getItemOfType(parameterTOCItem, 278);
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the first child TOCItem from a parent TOCItem");
            throw new IOException("EOFException when trying to get the first child TOCItem from a parent TOCItem");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the first child TOCItem from a parent TOCItem");
            throw new IOException("IndexException when trying to get the first child TOCItem from a parent TOCItem");
        }

        return ret;
    }

    /**
     * Returns the last child of the given <code>TOCItem</code>.
     * 
     * @param parameterTOCItem
     *        The TOCItem to get the last child for.
     * 
     * @return The last child of the given <code>TOCItem</code>.
     * 
     * @exception IOException
     *            when the last child of the TOCItem can not be obtained due to
     *            either a <code>TableFormatException</code> or an
     *            <code>EOFException</code> being thrown.
     */
    public Record update(Record parameterTOCItem) throws IOException
    {
        Record ret = null;

        try
        {
            // Link type 279 holds the last child.
            ret = getItemOfType(parameterTOCItem, 279);
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the last child TOCItem from a parent TOCItem");
            throw new IOException("EOFException when trying to get the last child TOCItem from a parent TOCItem");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the last child TOCItem from a parent TOCItem");
            throw new IOException("IndexException when trying to get the last child TOCItem from a parent TOCItem");
        }

        return ret;
    }

    /**
     * Returns the sibling before the given sibling.
     * 
     * @param theItem
     *        The child <code>Record</code> to obtain the sibling of.
     * @return The previous sibling of the given <code>Record</code>.
     * @exception IOException
     *            When there is a problem during find previous siblings for the
     *            parameter item,
     */
    public Record find(Record theItem) throws IOException
    {
        // The index has no previous-sibling link, so this steps the index back one entry and
        // compares parent values.
        Record ret = null;

        try
        {
            // Throws ClassCastException for any Record that is not a TocEntry.
            TocEntry parameterItem = (TocEntry) theItem;

            // Invalid entries give null, so navigation stops at them instead of failing.
            if (parameterItem != null && parameterItem.isValid2())
            {
                // Copied so that stepping back does not move the position stored in the entry.
                Position pos = parameterItem.getRef().copy();
                String value = index.getString(pos);

                if (value != null)
                {
                    // retrieve its parent
                    int parent = indexReader.getSingleValue(pos, 277);

                    // retreat to find the preceding sibling; it is accepted
                    // only if its parent is the same as the child's parent
                    if (index.retreat(pos))
                    {
                        // An entry with a different parent means the item is a first child: it has
                        // no previous sibling.
                        if (indexReader.getSingleValue(pos, 277) == parent)
                        {
                            ret = buildItem(pos);
                        }
                    }
                }
            }
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the previous sibling");
            throw new IOException("EOFException when trying to get the previous sibling");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the previous sibling");
            throw new IOException("IndexException when trying to get the previous sibling");
        }

        return ret;
    }

    /**
     * Returns the sibling after the given sibling.
     * 
     * @param theItem
     *        The child <code>Record</code> to obtain the sibling of.
     * @return The next sibling of the given <code>Record</code>.
     * @exception IOException
     *            When there is a problem during find the next sibling for the
     *            parameter item,
     */
    public Record remove(Record theItem) throws IOException
    {
        // Mirrors find, stepping forward one entry; an item that is a last child gives null
        // because the next entry has another parent.
        Record ret = null;

        try
        {
            TocEntry parameterItem = (TocEntry) theItem;

            if (parameterItem != null && parameterItem.isValid2())
            {
                // Copied so that advancing does not move the position stored in the entry.
                Position pos = parameterItem.getRef().copy();
                String value = index.getString(pos);

                if (value != null)
                {
                    // retrieve its parent
                    int parent = indexReader.getSingleValue(pos, 277);

                    // advance to find the next sibling; it is accepted
                    // only if its parent is the same as the child's parent
                    if (index.advance(pos))
                    {
                        if (indexReader.getSingleValue(pos, 277) == parent)
                        {
                            ret = buildItem(pos);
                        }
                    }
                }
            }
        }
        catch (EOFException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to get the next sibling");
            throw new IOException("EOFException when trying to get the next sibling");
        }
        catch (TableFormatException ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "IndexException when trying to get the next sibling");
            throw new IOException("IndexException when trying to get the next sibling");
        }

        return ret;
    }

    /**
     * Returns the deepest first child
     * 
     * @param parameterTOCItem
     *        The TOCItem to find the deepest first child from.
     * 
     * @return The deepest first child from the given parent
     * 
     * @exception IOException
     *            when any one of the children of the TocEntry throws an
     *            <code>EOFException</code> or <code>TableFormatException</code>
     *            exception.
     */
    public Record getDeepestFirstChild(Record parameterTOCItem) throws IOException
    {
        // Stays null when the item has no children, so callers can tell a leaf from a parent.
        Record lastValidChild = null;
        TocEntry parent = (TocEntry) parameterTOCItem;

        if (parent != null && parent.isValid2())
        {
            Record firstChild = insertAfter(parent);

            // extract how deep the first child goes
            if (firstChild != null)
            {
                Record currentChild = firstChild;

                // Each pass goes down one level through first children until an entry has none.
                do
                {
                    lastValidChild = currentChild;
                    currentChild = insertAfter(currentChild);
                }
                while (currentChild != null);
            }
        }

        return lastValidChild;
    }

    /**
     * Returns the deepest last child
     * 
     * @param parameterTOCItem
     *        The TOCItem to find the deepest last child from.
     * 
     * @return The deepest last child from the given parent
     * 
     * @exception IOException
     *            when any one of the children of the TocEntry throws an
     *            <code>EOFException</code> or <code>TableFormatException</code>
     *            exception.
     */
    public Record getDeepestLastChild(Record parameterTOCItem) throws IOException
    {
        // Stays null when the item has no children.
        Record lastValidChild = null;
        TocEntry parent = (TocEntry) parameterTOCItem;

        if (parent != null && parent.isValid2())
        {
            Record currentChild = update(parent);

            if (currentChild != null)
            {
                // Each pass goes down one level through last children until an entry has none.
                do
                {
                    lastValidChild = currentChild;
                    currentChild = update(currentChild);
                }
                while (currentChild != null);
            }
        }

        return (lastValidChild);
    }

    /**
     * Returns the next section for the parameter TOCItem
     * 
     * @param theItem
     *        The TOCItem to obtain the next section
     * 
     * @return The next section
     * 
     * @exception IOException
     *            when getting the deepest first child on any of the sections
     *            encounter a problem
     */
    public Record getNextSection(Record theItem) throws IOException
    {
        // The next section is the deepest first child: the first entry with no children following
        // the item in reading order.
        Record tocEntry = null;
        Record previous = theItem;

        // if the item has children, return the deepest first child
        if (previous != null && ((TocEntry) previous).isValid2()
            && (tocEntry = getDeepestFirstChild(previous)) == null)
        {
            Record parent = previous;

            // Climbs until a sibling is found in the same way as previous.
            while ((tocEntry = remove(previous)) == null)
            {
                // no next sibling, store the parent
                if ((previous = insertBefore(parent)) == null)
                {
                    break;
                }
                else
                {
                    // move up a level to find the parent's next sibling
                    parent = previous;
                }
            }

            // The sibling found may have its own children, so the walk goes down again to reach an
            // entry with no children.
            if (tocEntry != null)
            {
                if ((previous = getDeepestFirstChild(tocEntry)) != null)
                {
                    tocEntry = previous;
                }
            }
        }

        return tocEntry;
    }

    /**
     * Returns the previous section for the parameter TOCItem
     * 
     * @param theItem
     *        The TOCItem to obtain the previous section to
     * 
     * @return The previous section
     * 
     * @exception IOException
     *            when getting the last child on any of the sections encounter a
     *            problem
     */
    public Record getPreviousSection(Record theItem) throws IOException
    {
        // Mirror of getNextSection, working backward through previous siblings and deepest last
        // children.
        Record tocEntry = null;
        Record previous = theItem;

        // The walk starts from the item itself, since its own children follow it in reading
        // order.
        if (previous != null && ((TocEntry) previous).isValid2())
        {
            Record parent = previous;

            while ((tocEntry = find(previous)) == null)
            {
                if ((previous = insertBefore(parent)) == null)
                {
                    break;
                }
                else
                {
                    // move up a level to find the parent's previous sibling
                    parent = previous;
                }
            }

            // Goes down the previous sibling's last-child chain so the result is an entry with no
            // children.
            if (tocEntry != null)
            {
                if ((previous = getDeepestLastChild(tocEntry)) != null)
                {
                    tocEntry = previous;
                }
            }
        }

        return tocEntry;
    }

    // ~ Private Methods .................................

    /**
     * Builds a new TocEntry from the given index position.
     * 
     * @param thePosition
     *        The position of an object within the index
     * 
     * @return The built Record, or <code>NULL</code> if it is not valid
     * 
     * @exception EOFException
     *            When the end of File indication is received during reading
     *            index
     * @exception TableFormatException
     *            If an unexpected object is encountered
     */
    Record buildItem(Position thePosition) throws EOFException, TableFormatException
    {
        // Stays null for a null position, a missing index key, or an entry that fails isValid2.
        TocEntry ret = null;

        TocEntry item = new TocEntry();

        if (thePosition != null)
        {
            // Called before the position is used for field reads; a null key ends the build.
            String word = index.getString(thePosition);

            if (word != null)
            {
                item.setHref(word);
                item.setTitle(indexReader.getString(thePosition, 259));
                item.setLevel(indexReader.getSingleValue(thePosition, 260));
                item.setPageOffset(indexReader.getSingleValue(thePosition, 257));
                item.setLength(indexReader.getSingleValue(thePosition, 258));
                item.setAnchor(indexReader.getString(thePosition, 261));
                // Stored as a copy, so later moves of the caller's position do not change the
                // entry's reference.
                item.setRef(thePosition.copy());
                // Every entry takes the book identifier; without it isValid2 fails.
                item.setName(bookId);
                // Filled before the validity check, so resource reads run for entries that are
                // then dropped.
                fillMetadata(item);

                if (item.isValid2())
                {
                    ret = item;
                }
            }
        }

        return ret;
    }
    
    /**
     * Returns whether the given item has no first child.
     */
    public boolean contains(Record topLevelItem) throws IOException 
    {
        // Also true for a null item, since insertAfter returns null for it.
        return insertAfter(topLevelItem) == null;
    }
    
    /**
     * Returns the table type holding the resource named by key, or -1 when there is no search
     * index, no match, or an index error.
     */
    private int findIndex(String key, int type)
    {
        Vector hits = new Vector();
        
        if (searchIndex == null)
            return -1;
        
        // Built on first use and cleared by setRange whenever the search index changes.
        if (searchReader == null)
            searchReader = new PatternTableReader(searchIndex);
        
        try
        {
            searchIndex.search(key, hits, false);
            
            for (int i = 0; i < hits.size(); i++)
            {
                Cursor c = (Cursor)hits.elementAt(i);
                Position pos = c.position;
                // resource entry: type, record offset and resource index
                int[] data = searchReader.getValues(pos, 779);
                
                // Only a three-value entry whose type and record offset both match is accepted;
                // the first match wins.
                if (data != null && data.length == 3 && data[0] == type && data[1] == recordOffset)
                    return data[2];    
            }
        }
        catch (TableFormatException e)
        {
            // treated as not found
        }
        catch (EOFException e)
        {
            // treated as not found
        }
         
        return -1;
    }
    
    /**
     * Does nothing without a search index; an EOF error leaves any fields already set and skips
     * the rest.
     */
    private void fillMetadata(TocEntry item)
    {
        if (searchIndex == null) 
        {
            return;
        }
        
        try
        {
                // Each table type is looked up in the search index, then read from this entry's
                // own position in the TOC index.
                int idx = -1;

                // search for author
                if ((idx = findIndex("author", 0)) != -1)
                { 
                    item.setAuthors(indexReader.getStrings(item.getRef(), idx));
                }

                // search for description
                if ((idx = findIndex("description", 0)) != -1) 
                {
                    item.setDescriptions(indexReader.getStrings(item.getRef(), idx));
                }

                // get masthead
                if ((idx = findIndex("mastheadImage", 5)) != -1)
                {
                    // Record numbers are relative to recordBase.
                    int[] recNums = indexReader.getValues(item.getRef(), idx);
                    
                    if (recNums != null)
                    {
                        Vector data = new Vector();
                        byte[][] masthead = null;
                        
                        for (int i = 0; i < recNums.length; i++)
                        {
                            data.addElement(searchIndex.readRecord(recordBase + recNums[i]));
                        }
                        
                        // With no record numbers the masthead is set to null, not to an empty
                        // array.
                        if (data.size() > 0)
                        {
                            // Each inner array is replaced by a record below, so the zero inner
                            // length does not matter.
                            masthead = new byte[data.size()][0];
                            
                            for (int i = 0; i < data.size(); i++)
                            {
                                masthead[i] = (byte[])data.elementAt(i);
                            }
                        }
                        
                        item.setMasthead(masthead);
                    }
                }
        }
        catch (EOFException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Navigates the index based on the record passed in and desired record
     * type.
     * 
     * @param theTocItem
     *        The current item in the index
     * @param recordType
     *        The record type to navigate to
     * 
     * @return The new record  
     * 
     * @exception EOFException
     *            When the end of File indication is received during reading
     *            index
     * @exception TableFormatException
     *            If an unexpected object is encountered
     */
    private Record getItemOfType(Record theTocItem, int recordType) throws EOFException, TableFormatException
    {
        // Stays null for a null item, an item with no index position, or a missing link of the
        // asked type.
        Record ret = null;

        if (theTocItem != null)
        {
            TocEntry item = (TocEntry) theTocItem;

            if (item.getRef() != null)
            {
                // Copied because the seek moves the position to the linked entry.
                Position theTocReference = item.getRef().copy();

                // The type is cast to a byte, which keeps only its low 8 bits.
                if (indexReader.seekAndCheck(theTocReference, (byte)recordType))
                {
                    ret = buildItem(theTocReference);
                }
            }
        }
        
        return ret;
    }
}

package com.amazon.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a list of table cells together with an index and a counter
 */
public class CellStyle extends BaseKeyHolder
{
    private final List<ContentItem> properties = new ArrayList<ContentItem>();
    private int index;
    /**
     * Starts at 0 and is changed only by increment, independent of the number of properties.
     */
    private int count;
    /**
     * Created per instance but not read or written by any method of this class.
     */
    private final HashMap<StyledKey, Integer> cellCounts;

    /**
     * Constructs a CellStyle with given index
     * @param index The index of newly created CellStyle
     */
    public CellStyle(final int index)
    {
        this.index = index;
        count = 0;
        cellCounts = new HashMap<StyledKey, Integer> ();
    }

    /**
     * Adds a cell to this CellStyle's properties list
     * @param prop The cell to be added
     */
    public void addProperty(ContentItem prop){
        properties.add(prop);
    }

    /**
     * Gets the count of properties in this CellStyle
     * @return The count of properties in this CellStyle
     */
    public int getPropertyCount(){
        return properties.size();
    }

    /**
     * Gets all the properties of this CellStyle
     * @return Properties of this CellStyle
     */
    public List<ContentItem> getProperties(){
        return properties;
    }

    /**
     * Gets the property by a given index
     * @param posn The index of the property to be retrieved
     * @return The property at the specified index, or null if there is none
     */
    public ContentItem getProperty(int posn){
        // Indices at or past the end give null instead of an exception; negative indices still
        // throw.
        if(properties.size() <= posn){
            return null;
        }

        return properties.get(posn);
    }

    /**
     * Gets the count of this CellStyle
     * @return The count of this CellStyle
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Increments the count of this CellStyle by 1
     */
    public void increment()
    {
        ++count;
    }

    /**
     * Gets the index of this CellStyle
     * @return The index of this CellStyle
     */
    public int getIndex()
    {
        return index;
    }
}

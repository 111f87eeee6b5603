package com.g.a.b.b.index;

import com.g.a.layout.Record;

/**
 * This class represents a TOC Item
 * 
 * 
 */
public class TocEntry implements Record 
{
    /** The friendly name of this TOCItem */
    private String title;

    /** The index key of this item; absolute entries start with the separator */
    private String href;

    /** The page offset of this item */
    private int pageOffset;

    /** The length of this item */
    private int length;

    /** The level of this item, -1 when unset */
    private int level;

    /**
     * The anchor returned by getValue; empty after reset.
     */
    private String anchor;

    /** The identifier of the e-book this entry belongs to */
    private String name;

    /**
     * Stays null unless metadata is filled; splitKeys gives an empty array instead.
     */
    private String[] authors = null;
    
    private String[] descriptions = null;
    
    /**
     * One byte array per masthead record, returned by splitValues for the image key.
     */
    private byte[][] masthead = null;
    
    private final String authorKey ="author";
    
    private final String descriptionKey = "description";
    
    private final String imageKey = "image";

    /**
     * Position of this entry in the TOC index; navigation needs it, and a null value fails
     * isValid2.
     */
    private Position ref;

    private final String separator = "|";
    
    /**
     * Creates an empty ToC Item
     */
    TocEntry()
    {
        reset();
    }

    /**
     * @return The friendly name for this object
     */
    public String getName()
    {
        // Returns the title, not the book identifier, which getName7 returns.
        return title;
    }

    /**
     * Returns the index key of this object
     */
    String getHref()
    {
        return href;
    }

    /**
     * Returns the page offset of this item
     */
    public int getSize()
    {
        // Getter names do not match their fields: this returns the page offset.
        return pageOffset;
    }

    /**
     * @return The length of this item
     */
    public int getStart()
    {
        // Returns the length.
        return length;
    }

    /**
     * @return The level of this item
     */
    public int getEnd()
    {
        // Returns the level, -1 when unset.
        return level;
    }

    /**
     * Gets the value associated with this toc entry
     * 
     * @return The value associated with this toc entry
     */
    public String getValue()
    {
        return anchor;
    }

    /**
     * Returns a <code>String</code> representation of the toc entry
     * 
     * @return A <code>String</code> representation of the toc entry
     */
    public String toString()
    {
        return title;
    }

    /**
     * Returns whether this is not an absolute entry
     */
    public boolean isLeaf()
    {
        return !isAbsolute();
    }

    /**
     * Returns whether this is an absolute entry with a level above zero
     */
    public boolean isEmpty()
    {
        // An absolute entry must have a nonnegative level to be valid; this marks one below the
        // top level.
        return isAbsolute() && (getEnd() > 0);
    }

    /**
     * Returns whether this is an absolute entry at level zero
     */
    public boolean isValid()
    {
        return isAbsolute() && (getEnd() == 0);
    }

    void setHref(String href)
    {
        this.href = href;
    }

    void setTitle(String title)
    {
        this.title = title;
    }

    void setPageOffset(int offset)
    {
        pageOffset = offset;
    }

    void setLength(int length)
    {
        this.length = length;
    }

    void setLevel(int level)
    {
        this.level = level;
    }

    void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }

    Position getRef()
    {
        return ref;
    }

    void setRef(Position ref)
    {
        this.ref = ref;
    }

    void setName(String name)
    {
        this.name = name;
    }

    String getName7()
    {
        return name;
    }

    /**
     * Resets this object to its initial state
     */
    void reset()
    {
        name = "";
        title = "";
        href = "";
        pageOffset = 0;
        length = 0;
        // -1 marks the level as unset, and isValid2 rejects it.
        level = -1;
        anchor = "";
        ref = null;
    }

    boolean isValid2()
    {
        // A title and book name are required.
        boolean ret = !(title == null || title.equals("") || name == null || name.equals(""));

        if (ret)
        {
            if (level == -1)
            {
                ret = false;
            }
            else
            {
                // Entries that are not absolute need a positive page offset and a positive length.
                if (!isAbsolute())
                {
                    if (pageOffset <= 0)
                    {
                        ret = false;
                    }

                    if (length <= 0)
                    {
                        ret = false;
                    }
                }
                else
                {
                    // Absolute entries above level zero need a positive page offset; at level zero
                    // they need neither offset nor length.
                    if (level != 0)
                    {
                        if (pageOffset <= 0)
                        {
                            return false;
                        }
                    }
                }
            }

            if (ref == null)
            {
                ret = false;
            }
        }

        return ret;
    }

    boolean isAbsolute()
    {
        // Relies on href never being null; reset sets it to an empty string.
        return href.startsWith(separator);
    }
    
    void setAuthors(String[] authors)
    {
        this.authors = authors;
    }
    
    void setDescriptions(String[] descriptions)
    {
        this.descriptions = descriptions;
    }
    
    void setMasthead(byte[][] masthead)
    {
        this.masthead = masthead;
    }
    
    public byte[][] splitValues(String key)
    {
        // An empty array for any key other than image, or when no masthead is set.
        byte[][] ret = new byte[0][0];
        
        if (key != null)
        {
            if (key.equals(imageKey) && masthead != null)
            {
                ret = masthead;
            }
        }
        
        return ret;
    }
    
    public String[] splitKeys(String key)
    {
        // An empty array when the key is unknown or the value was not filled.
        String[] ret = new String[0];
        
        if (key != null)
        {
        
            if (key.equals(authorKey))
            {
                if (authors != null)
                {
                    ret = authors;
                }
            }
            else if (key.equals(descriptionKey))
            {
                if (descriptions != null)
                {
                    ret = descriptions;
                }
            }
        }
        
        return ret;
    }
}

/*
 * Read-only view of a node, with a name, size, start and end, a value, leaf, empty and valid
 * tests, and splitting of keys and values by a delimiter.
 */
package com.g.a.layout;

/**
 * A node handled by a {@link RecordNavigator}.
 */
public interface Record {
 
    public String getName ();

    public int getSize ();

    public int getStart ();
    
    public int getEnd ();
    
    public String getValue ();

    public String toString();
    
    public boolean isLeaf ();

    public boolean isEmpty ();

    public boolean isValid ();

    public String [] splitKeys (String delim);
    public byte [][] splitValues (String delim);

}// Record

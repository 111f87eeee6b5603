/*
 * Navigation and editing over Record nodes. readFirst and readLast give the two ends, next and
 * previous step from a given record, and insert, remove, update and find work relative to a key;
 * any of them may throw IOException.
 */
package com.g.a.layout;

import java.io.IOException;

/**
 * Navigation over {@link Record} nodes.
 */
public interface RecordNavigator {

    public Record readFirst () throws IOException;
    
    public Record readLast () throws IOException;

    public Record insertBefore (Record key) throws IOException;

    public Record insertAfter (Record key) throws IOException;

    public Record remove (Record key) throws IOException;

    public Record update (Record key) throws IOException;

    public Record find (Record key) throws IOException;

    public boolean contains (Record key) throws IOException;
    
    public Record next (Record key) throws IOException;

    public Record previous (Record key) throws IOException;
    
}// RecordNavigator

/*
 * Declares name-keyed lookups over an archive: listings, strings, records as a PdbReader, symbols
 * built from a name and bytes, attributes, options, header values and a count.
 */
package com.amazon.archive.meta;

import java.util.Vector;

/**
 * Interface to abstract any kinds of archive
 * 
 *
 */
public interface ArchiveAccessor {

    Vector listNames();
    String getString(String name);
    PdbReader getRecord(String name);
    ArchiveEntry getSymbol(String name, byte[] data);
    boolean containsKey(String key);
    Vector listKeys();
    String getAttribute(String name);
    String getOption(String name);
    String getHeaderValue(String name);  
    int count();
}

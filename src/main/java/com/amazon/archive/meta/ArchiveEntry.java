package com.amazon.archive.meta;

/**
 * An entry of an archive that records are written to.
 */
public interface ArchiveEntry {

    /** Writes a record */
    boolean writeRecord(byte[] aData);

    /** Closes the entry */
    void close();
}

package com.amazon.archive.meta;

/**
 * Read access to the records of a pdb file.
 */
public interface PdbReader {

    /** Closes the reader */
    void close();

    /** return the header bytes */
    byte[] getHeaderBytes();

    /**
     * Returns the attributes of the pdb file.
     */
    int getAttributes();

    /** Returns a record, or null when it can't be read */
    byte[] getRecord(int index);

    /** Returns the number of available records */
    int getRecordCount();

    /** Returns the PDB size */
    int getSize();
}

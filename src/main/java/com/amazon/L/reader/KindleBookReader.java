/*
 * Loads a book's first record through StubBookSource, builds a PdbHeader from it, and parses the
 * header's record block with the inherited RecordReader logic.
 */
package com.amazon.L.reader;

import com.amazon.L.container.PdbHeader;
import com.amazon.ebook.mobi.BookException;
import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.layout.IndexException;
import com.g.a.mobi.RecordSource;

public class KindleBookReader extends RecordReader {
    PdbHeader header;
    
    public void loadFromFile(final String filePath) throws IndexException, BookException {
        final StubBookSource source = new StubBookSource();
        RecordSource reader = null;
        try {
            reader = source.openReader(filePath);
            this.loadFromBytes(reader.readRecord(0));
        }
        catch (IllegalArgumentException e) {
            throw new IndexException(IndexException.badFormatCode);
        }
        catch (NullPointerException e2) {
            throw new IndexException(IndexException.unknownCode);
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
    
    public void loadFromBytes(final byte[] bytes) throws BookException {
        this.header = new PdbHeader(bytes);
        // headerVersion is passed as the block offset and fileSize as the encoding code.
        // getEncoding returns that same fileSize and needs a prior load, or header is null.
        this.parseRecords(bytes, this.header.headerVersion, this.header.fileSize);
    }
    
    public int getEncoding() {
        return this.header.fileSize;
    }
}

/*
 * Opens a book's record store and initializes the inherited TOC reader from it, holding one book
 * at a time. loadBook returns true at once when the same file is already loaded; otherwise it
 * unloads the previous book and opens a reader. It returns false, after unloading, when the book
 * reports no images. It then builds the TOC index, reads the header from record 0, and sets a
 * range when the header's index record is non-negative. A TableFormatException unloads the book
 * and is rethrown as an IndexException.
 */
package com.g.a.layout;

import com.calladex.mobi.MobiHeader;
import com.g.a.b.b.index.TableFormatException;
import com.g.a.b.b.index.TocReader;
import com.g.a.b.b.index.WordIndex;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;

public class TocLoader extends TocReader implements RecordNavigator {
    private final PdbStore pdbFactory;
    private RecordSource readPdb;
    private BookItem bookItem;

    public TocLoader(PdbStore pdbFactory) {
        Logger2.logIf(Logger2.LEVEL_ERROR, (pdbFactory == null), "IndexManager: pdbFactory is null");

        this.pdbFactory = pdbFactory;
    }

    public boolean loadBook(BookItem bookItem) throws IndexException {
        if (bookItem == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "BookItem is null !");
            throw new IndexException(IndexException.unknownCode);
        }

        // Books are compared by file name only, so a different BookItem for the same file keeps
        // the open reader.
        if (this.bookItem != null) {
            if (this.bookItem.getFileName().equals(bookItem.getFileName())) {
                // we are working on the same book
                return true;
            } else {
                // another book has been loaded, so unload it
                unload();
            }
        }

        this.bookItem = bookItem;
        readPdb = pdbFactory.openReader(this.bookItem.getFileName());
        // A failed open clears bookItem as well, so getBookItem returns null and isLoaded returns
        // false.
        if (readPdb == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "can't read the book. The PDBFactory.getReadPDB failed");
            this.bookItem = null;
            throw new IndexException(IndexException.unknownCode);
        }

        if (!bookItem.hasImages()) {
            unload();
            Logger2.log(Logger2.LEVEL_DEBUG, "The header of the book :" + bookItem + " does not define TOC");
            return false;
        }

        try {
            // read the TOC index
            super.initialize(new WordIndex(readPdb, bookItem.getImageCount()), bookItem.getFileName());

            // read the header of the book
            byte[] header = readPdb.readRecord(0);
            MobiHeader hdr = new MobiHeader(readPdb.readHeaderRecord(), header, false);
            if (hdr.thirdIndexRecord >= 0) {
                // read the TOC range
                WordIndex idx = new WordIndex(readPdb, hdr.thirdIndexRecord);
                super.setRange(idx, hdr.embedBase, hdr.headerIndex - hdr.eleventhIndexRecord);
            }
        } catch (TableFormatException tfe) {
            unload();
            Logger2.log(Logger2.LEVEL_ERROR, "The TOC of the eBook is not valid");
            throw new IndexException(IndexException.corruptedCode);
        }

        return true;
    }

    public boolean isLoaded() {
        if(readPdb == null) {
            return false;
        }

        return true;
    }

    public void unload() {
        bookItem = null;
        if (readPdb != null)
            readPdb.close();
        readPdb = null;
    }

    public BookItem getBookItem() {
        return bookItem;
    }
}

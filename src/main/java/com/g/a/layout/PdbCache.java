/*
 * Keeps an in-memory table of BookItem objects keyed by file name and mirrors it to a record store
 * named "cache" under the store's root path, so unchanged books need not be rebuilt for the
 * library list. loadCache must run before loadBooks and saveCache. It reads the stored records
 * once and decides whether caching is enabled, and saveCache does nothing until it has run.
 * loadBooks reuses table entries, rebuilds missing or stale ones and marks the table dirty.
 * saveCache then prunes entries and rewrites the whole store only when it is dirty.
 */
package com.g.a.layout;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.ReadWritePdb;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class caches the book list to speed up the library display.
 */
public class PdbCache {
    /**
     * Set by the first loadCache call whatever its outcome, so later calls return at once and
     * saveCache is allowed to write.
     */
    private boolean         cacheLoaded = false;

    private PdbStore        factory     = null;

    /**
     * Decided by loadCache from the root path; when false, cacheBook adds nothing and saveCache
     * never writes.
     */
    private boolean         cacheEnabled= true;

    //dirty flag to avoid useless write
    private boolean         dirty       = false;

    /**
     * Record 0 of the store holds these nine bytes followed by the version int; loadCache ignores
     * the store when either differs.
     */
    private static final    byte[]  header   = new byte[] { 'M', 'O', 'B', 'I', 'C', 'A', 'C', 'H', 'E' };
    /**
     * A store written with another value is ignored on load, so its books are rebuilt from their
     * files by the next loadBooks.
     */
    private static final    int     version  = 14;

    private Hashtable       booksByName = null;
    /**
     * Static, so reads and writes of the cache store are serialized across every PdbCache
     * instance.
     */
    private static final    Object  writeLock= new Object();

    /**
     * @param factory The store holding the books and the cache
     */
    public PdbCache(PdbStore factory) {
        this.factory = factory;

        this.booksByName = new Hashtable();
    }

    /**
     * Load the array of BookItem by name
     * @param filenames2 The file names of the books
     * @return The books, or null if no list was given
     */
    public BookItem[] loadBooks(Vector filenames2) {
        BookItem[] books = null;

        Logger2.logIf(Logger2.LEVEL_ERROR, filenames2==null, "Wrong list returned by PDBFactory->listEbooks()");

        if (filenames2 != null) {
            // Every cached book is first marked not loaded; only those named in this list are
            // marked loaded again below.
            resetFlags();

            int count = filenames2.size();
            books = new BookItem[count];

            Logger2.log(Logger2.LEVEL_DEBUG, "list Ebooks : length :"+count);

            for (int i = 0; i < count; i++) {
                String fileName = (String) filenames2.elementAt(i);

                books[i] = (BookItem) this.booksByName.get(fileName);

                if (books[i] == null) {
                    // not in the cache
                    try {
                        books[i] = new BookItem(fileName, factory);
                    } catch (IndexException ex) {//Invalid mobi file
                        // A file that fails to parse still gets an entry built from its name
                        // alone, so the returned array has one non-null item per listed name.
                        books[i] = new BookItem(fileName);
                    }

                    this.dirty = true;
                    cacheBook(fileName, books[i]);
                } else {
                    books[i].setLoaded(true);
                    // An entry is stale when its created time no longer matches the file's
                    // modified time, or its modified time no longer matches that of the name the
                    // store returns from getType. Either change rebuilds the entry and marks the
                    // table dirty.
                    if (books[i].getCreatedTime() != factory.getModifiedTime(fileName)
                            || books[i].getModifiedTime() != factory.getModifiedTime(factory.getType(fileName))) {
                        //Update cache
                        try {
                            books[i] = new BookItem(fileName, factory);
                        } catch (IndexException ex1) {//Invalid mobi file
                            books[i] = new BookItem(fileName);
                        }
                        this.dirty = true;
                        cacheBook(fileName, books[i]);
                    }
                }
            }
        }

        return books;
    }

    /**
     * A repeated file name replaces the earlier entry in the table.
     */
    private void cacheBook(Object fileName, Object book) {
        if (!cacheEnabled) {
            return;
        }
        this.booksByName.put(fileName, book);
    }

    private void resetFlags() {
        for (Enumeration enu = this.booksByName.elements(); enu.hasMoreElements();) {
            BookItem book = (BookItem) enu.nextElement();
            book.setLoaded(false);
        }
    }

    /**
     * Writes the cache to the root path of the store when it was modified.
     */
    public void saveCache() {
        if (!cacheLoaded) {
            return;
        }

        // A null or empty root path means there is nowhere to write.
        String rootPath = factory.getRootPath();

        if (!cacheEnabled || rootPath == null || rootPath.equals("")) {
            return;
        }

        Logger2.log(Logger2.LEVEL_DEBUG, "write cache "+rootPath);

        // Remove the books no longer available from the list
        Vector notAvailable = new Vector();
        for (Enumeration enu = this.booksByName.elements(); enu.hasMoreElements();) {
            BookItem book = (BookItem) enu.nextElement();
            //If the book wasn't updated and the file its not available then remove from cache
            if (!book.isModified()
                    && factory.isLocked(book.getFileName())) {//file is not available
                notAvailable.addElement(book.getFileName());
                this.dirty = true;
            }
        }

        for (int i = 0; i < notAvailable.size(); i++) {
            String fileName = (String) notAvailable.elementAt(i);
            this.booksByName.remove(fileName);
        }

        if (!this.dirty) {
            return;
        }

        Logger2.log(Logger2.LEVEL_DEBUG, "write cache dirty");

        // The modifications should be saved
        synchronized (writeLock) {
            ReadWritePdb rpdb = new ReadWritePdb(this.factory, rootPath, "cache", "MPAR", null);

            // The store is cleared before writing, so each save produces a full copy: the 13-byte
            // header record followed by one record per cached book.
            rpdb.invalidate();

            // Nine magic bytes plus four for the version int.
            byte[] meta = new byte[header.length + 4];
            boolean error = false;

            ByteReader r = new ByteReader(meta, true);

            try {
                r.writeBytes(header);
                r.writeInt(version);
            } catch (IOException ex) {
                error = true;
            }

            // On this failure dirty stays set, so a later saveCache tries again.
            if (error) {
                return;
            }

            // Add header
            rpdb.addRecord(meta);

            for (Enumeration enu = this.booksByName.elements(); enu.hasMoreElements();) {
                BookItem book = (BookItem) enu.nextElement();
                try {
                    // A book that fails to serialize is logged and left out, and the others are
                    // still written.
                    rpdb.addRecord(book.serialize());
                } catch (IOException ex1) {
                    Logger2.log(Logger2.LEVEL_ERROR, "ERROR during cache WRITE");
                }
            }
            Logger2.log(Logger2.LEVEL_DEBUG, "write cache ok");
            rpdb.save();
            this.dirty = false;
        }
    }

    /**
     * Loads the cache from the root path of the store, once.
     */
    public void loadCache() {
        if (cacheLoaded) {
            return;
        }

        Logger2.log(Logger2.LEVEL_DEBUG, "load cache");

        // Set before any check, so a missing root path or an invalid store is not retried on later
        // calls.
        cacheLoaded = true;

        String rootPath = factory.getRootPath();

        if (rootPath == null || rootPath.equals("")) {
            this.cacheEnabled = false;
        } else {
            this.cacheEnabled = true;
        }

        if (!this.cacheEnabled) {
            return;
        }

        synchronized (writeLock) {
            ReadWritePdb rpdb = new ReadWritePdb(this.factory, rootPath, "cache", "MPAR", null);
            BookItem book;

            boolean ok = true;

            int recCount = rpdb.getRecordCount();
            Logger2.log(Logger2.LEVEL_DEBUG, "load cache "+recCount);
            // An empty store leaves the table empty; cacheLoaded is already true, so saveCache can
            // still create the store.
            if (recCount == 0) {
                return;
            }
            byte[] meta = rpdb.getRecord(0);

            ByteReader r = new ByteReader(meta, true);

            // The magic bytes are compared against the raw record, then skipped through the reader
            // so that it sits on the version int.
            for (int i = 0; i < header.length; i++) {
                if (header[i] != meta[i]) {
                    Logger2.log(Logger2.LEVEL_WARN, "load cache invalid header");
                    ok = false;
                    break;
                }
            }

            try {
                r.readBytes(header.length);
            } catch (IOException ex1) {
                ok = false;
            }

            if (!ok) {
                return;
            }

            int cacheVersion = -1;
            try {
                cacheVersion = r.readInt();
            } catch (IOException ex1) {
                ok = false;
            }

            if (!ok) {
                return;
            }
            if (version != cacheVersion) {
                Logger2.log(Logger2.LEVEL_WARN, "load cache invalid version");
                ok = false;
            }

            if (!ok) {
                return;
            }

            // Records after the header are books. The first one that fails to build ends the load,
            // keeping the entries read so far and setting dirty so the next saveCache rewrites the
            // whole store.
            for (int i = 1; i < recCount; i++) {
                book = null;
                byte[] b = rpdb.getRecord(i);
                try {
                    book = new BookItem(b, factory);
                } catch (Throwable th) {
                    Logger2.log(Logger2.LEVEL_ERROR, "cache error");
                    this.dirty = true;
                }
                if (book == null) {
                    break;
                }

                cacheBook(book.getFileName(), book);
            }
        }
        Logger2.log(Logger2.LEVEL_DEBUG, "load cache ok");
    }

}

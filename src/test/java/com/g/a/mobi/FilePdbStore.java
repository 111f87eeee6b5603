/*
 * Backs PdbStore with files in one folder, so tests can write books with MobiWriter and read them
 * back. A writer streams the header and then each record straight to the file. A reader is only
 * given for a file that already exists.
 */
package com.g.a.mobi;

import com.amazon.mobi.pdb.StubBookSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/** The databases of a folder, as the program that shows the books hands a store in. */
public class FilePdbStore implements PdbStore {
    private final File dir;

    public FilePdbStore(File dir) {
        this.dir = dir;
    }

    /** Writes the html as a book with MobiWriter and returns its file. */
    public static File writeBook(File dir, String name, String title, String html) throws Exception {
        // The html is written before write gives the book its name and title.
        MobiWriter writer = new MobiWriter(new FilePdbStore(dir));
        writer.writeText(html);
        writer.write(name, title);
        return new File(dir, name);
    }

    public RecordSource openReader(String name) {
        File f = new File(dir, name);
        // A missing file gives null rather than a reader.
        return f.exists() ? new StubBookSource().openReader(f.getPath()) : null;
    }

    public RecordWriter openWriter(String name, byte[] header) {
        try {
            // Creating the stream creates or truncates the file at once, and the header goes
            // first, so records follow it in call order.
            final FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(header);
            return new RecordWriter() {
                public boolean writeRecord(byte[] record) {
                    try {
                        out.write(record);
                        return true;
                    } catch (IOException e) {
                        // A failed write is reported as false instead of an exception.
                        return false;
                    }
                }

                // finish closes the stream, and an error while closing is ignored.
                public void finish() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // nothing more to write
                    }
                }
            };
        } catch (IOException e) {
            // Returns null when the file cannot be created or the header cannot be written.
            return null;
        }
    }

    public boolean exists(String name) {
        return new File(dir, name).exists();
    }

    public Vector listEntries() {
        // Always empty, even when the folder holds books.
        return new Vector();
    }

    public String getRootPath() {
        return dir.getPath();
    }

    public long getModifiedTime(String name) {
        return new File(dir, name).lastModified();
    }

    public String getCreator(String name) {
        return "MOBI";
    }

    public String getType(String name) {
        return "BOOK";
    }

    public boolean isLocked(String name) {
        return false;
    }
}

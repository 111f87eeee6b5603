/*
 * Writes a MOBI book with FilePdbStore and reads it back page by page through BookReader. Then it
 * marks the first record as protected and checks that opening the book is refused.
 */
package com.amazon.ebook.mobi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.archive.meta.ArchiveAccessor;
import com.amazon.archive.meta.FilePdbReader;
import com.amazon.mobi.util.MobiException;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.PdbHeaders;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookReaderTest {
    @TempDir
    Path dir;

    /** The archive of the program that hands the reader its books: here the MOBI files themselves. */
    private static final ArchiveAccessor FILES = (ArchiveAccessor) Proxy.newProxyInstance(
            ArchiveAccessor.class.getClassLoader(), new Class<?>[] {ArchiveAccessor.class},
            (proxy, method, args) -> method.getName().equals("getRecord") ? new FilePdbReader((String) args[0])
                    : method.getReturnType() == boolean.class ? false : null);

    @Test
    void readsTheTextOfEveryRecordWholeAndRefusesABookMarkedProtected() throws Exception {
        // two-byte chars, one of which the end of the first record cuts
        String html = "<html><body><p>" + "\u00e9".repeat(3000) + "</p></body></html>";
        // Each é takes two bytes in UTF-8, so the text runs past one record and an é is split
        // between the two.
        File file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", html);

        BookReader reader = new BookReader(file.getPath(), FILES, null);
        StringBuilder text = new StringBuilder();
        for (int page = 0; page < reader.getPageCount(); page++) {
            text.append(reader.getPage(page));
        }
        assertEquals(2, reader.getPageCount());
        assertEquals(html, text.toString());
        // The book file is closed before it is rewritten below.
        reader.getBookFile().close();

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The 78-byte PDB header plus the first 8-byte record entry is enough to find where
            // record 0 starts.
            byte[] header = new byte[78 + 8];
            raf.readFully(header);
            raf.seek(PdbHeaders.readRecordOffset(header, 0) + 12);
            // Writes 2 into the short 12 bytes into record 0, the value that makes the reader
            // refuse the book.
            raf.writeShort(2);
        }
        MobiException refused = assertThrows(MobiException.class, () -> new BookReader(file.getPath(), FILES, null));
        assertEquals(MobiException.EXPIRED, refused.getMessage());
    }
}

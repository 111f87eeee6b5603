/*
 * Writes a small book with FilePdbStore, then patches the encryption field in its first record to
 * see how DrmVersion classifies the file and how MobiOpener.openMobi responds. A plain book opens
 * with its title; one marked 2 is refused with the DRM message; one marked 1 fails with
 * IndexException, and the gate file does not exist at the end.
 */
package com.amazon.kindlegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.bookcopy.BookException;
import com.fentalix.reader.cache.MobiBook;
import com.g.a.layout.IndexException;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.PdbHeaders;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobiOpenerTest {
    @TempDir
    Path dir;

    @Test
    void opensADrmFreeBookAndRefusesOneMarkedProtected() throws Exception {
        File book = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "Title", "<html><body><p>Text</p></body></html>");
        File gate = dir.resolve("gate.mobi").toFile();

        assertEquals(DrmVersion.DRM_V0, DrmVersion.getBookDRMVersion(book.getPath()));
        MobiBook opened = MobiOpener.openMobi(book, gate, new PreviewMetadata());
        assertEquals("Title", opened.header.getTitle());
        opened.close();

        // the encryption type of the PalmDOC header: 2 for a book with vouchers, 1 for the older DRM
        setEncryption(book, 2);
        assertEquals(DrmVersion.DRM_V2_RETARGETED, DrmVersion.getBookDRMVersion(book.getPath()));
        BookException refused = assertThrows(BookException.class, () -> MobiOpener.openMobi(book, gate, new PreviewMetadata()));
        assertEquals(DrmVersion.DRM_V2_RETARGETED.getMessage(), refused.getMessage());

        setEncryption(book, 1);
        assertEquals(DrmVersion.DRM_V1, DrmVersion.getBookDRMVersion(book.getPath()));
        // Type 1 is classified as DRM_V1, yet the open fails with IndexException rather than the
        // BookException raised for type 2.
        assertThrows(IndexException.class, () -> MobiOpener.openMobi(book, gate, new PreviewMetadata()));
        // Checked after all three opens, the successful one included.
        assertFalse(gate.exists());
    }

    private static void setEncryption(File book, int type) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(book, "rw")) {
            // The 78-byte PDB header plus the first 8-byte record-list entry, enough for
            // readRecordOffset to find record 0.
            byte[] header = new byte[78 + 8];
            raf.readFully(header);
            // Offset 12 within record 0, the PalmDOC header, holds its 2-byte encryption type;
            // writeShort writes big-endian, as PDB fields are stored.
            raf.seek(PdbHeaders.readRecordOffset(header, 0) + 12);
            raf.writeShort(type);
        }
    }
}

/*
 * Writes a small book file to a temporary folder, reads its first record, pads that record by 200
 * bytes, and uses BookFile to write metadata into this header record and load it back. The first
 * test round-trips title, author, subjects and cover offset, and expects the unset fields to come
 * back as -1 or null. The second test checks that extra text written over a header already holding
 * a TYPE_503 record's text replaces that text.
 */
package com.calladex.mobi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.RecordSource;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookFileTest {
    /**
     * JUnit gives each test a fresh temporary folder and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void writesTheMetadataIntoTheHeaderRecordAndReadsItBack() throws Exception {
        String file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", "<html><body>x</body></html>").getPath();
        RecordSource pdb = new StubBookSource().openReader(file);
        byte[] record0 = pdb.readRecord(0);
        pdb.close();

        BookMetadata metadata = new BookMetadata();
        metadata.title = "Full Title";
        metadata.author = "An Author";
        metadata.subjects = new String[] {"One", "Two"};
        metadata.coverOffset = 3;
        BookFile out = new BookFile();
        out.setMetadata(metadata);
        // Arrays.copyOf pads the record with 200 zero bytes, so the header has room for the
        // metadata that writeMetadata puts into this same array.
        byte[] record = Arrays.copyOf(record0, record0.length + 200);
        out.writeMetadata(record);

        BookFile in = new BookFile();
        in.loadFromBytes(null, record);
        BookMetadata read = in.buildMetadata();
        assertEquals("Full Title", read.title);
        assertEquals("An Author", read.author);
        assertArrayEquals(new String[] {"One", "Two"}, read.subjects);
        assertEquals(3, read.coverOffset);
        assertEquals(-1, read.thumbOffset);
        assertNull(read.publisher);
    }

    @Test
    void extraTextSetOnABookWithA503RecordReplacesItsTextInTheHeaderRecord() throws Exception {
        String file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", "<html><body>x</body></html>").getPath();
        RecordSource pdb = new StubBookSource().openReader(file);
        byte[] record0 = pdb.readRecord(0);
        pdb.close();
        byte[] record = Arrays.copyOf(record0, record0.length + 200);

        BookFile first = new BookFile();
        // One TYPE_503 record holding the old text is added and written into the header, so the
        // header already holds that text before the second write.
        first.addRecords(new BookRecord[] {new BookRecord("Old Text", BookRecord.TYPE_503)}, true);
        first.writeMetadata(record);

        BookFile loaded = new BookFile();
        loaded.loadFromBytes(null, record);
        BookMetadata metadata = new BookMetadata();
        metadata.extraText = "New Text";
        loaded.setMetadata(metadata);
        // The same array is written a second time, and reloading it must give the new text.
        loaded.writeMetadata(record);

        BookFile reloaded = new BookFile();
        reloaded.loadFromBytes(null, record);
        assertEquals("New Text", reloaded.buildMetadata().extraText);
    }
}

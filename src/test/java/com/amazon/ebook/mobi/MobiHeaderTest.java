/*
 * Checks that writeHeader copies a parsed header into a buffer at a given offset and returns the
 * offset just past the written bytes. The header is parsed from the first record of a freshly
 * written book, so writing it back must reproduce that record's leading hsize + 16 bytes exactly.
 */
package com.amazon.ebook.mobi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.RecordSource;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobiHeaderTest {
    @TempDir
    Path dir;

    @Test
    void writesTheHeaderAtTheGivenOffsetAndReturnsThePositionAfterIt() throws Exception {
        String file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", "<html><body>x</body></html>").getPath();
        RecordSource pdb = new StubBookSource().openReader(file);
        byte[] record0 = pdb.readRecord(0);
        pdb.close();
        MobiHeader header = new MobiHeader(null, record0, true);
        int length = header.hsize + 16;

        // The first 8 bytes are filled with 7 and must stay unchanged, which shows that nothing is
        // written before the offset.
        byte[] buffer = new byte[8 + record0.length];
        Arrays.fill(buffer, 0, 8, (byte) 7);
        assertEquals(8 + length, header.writeHeader(buffer, 8));
        assertArrayEquals(new byte[] {7, 7, 7, 7, 7, 7, 7, 7}, Arrays.copyOf(buffer, 8));
        assertArrayEquals(Arrays.copyOf(record0, length), Arrays.copyOfRange(buffer, 8, 8 + length));
    }
}

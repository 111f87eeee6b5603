/*
 * Checks that loading a header, replacing its metadata and rewriting it changes the stored text of
 * a TYPE_503 record. The test first writes "Old Title" into a book's first record. A second header
 * then loads that record, sets "New Title" and rewrites it, and a third load must read the new
 * text.
 */
package com.amazon.ebook.mobi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.RecordSource;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExthHeaderTest {
    @TempDir
    Path dir;

    @Test
    void metadataSetOnABookWithA503RecordReplacesItsTextInTheRewrittenHeader() throws Exception {
        String file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", "<html><body>x</body></html>").getPath();
        RecordSource pdb = new StubBookSource().openReader(file);
        byte[] record0 = pdb.readRecord(0);
        pdb.close();
        // The copy is zero-padded by 200 bytes so the rewritten headers have room past the end of
        // the original record.
        byte[] record = Arrays.copyOf(record0, record0.length + 200);

        ExthHeader first = new ExthHeader();
        first.addRecords(new ExthRecord[] {new ExthRecord("Old Title", ExthRecord.TYPE_503)}, true);
        first.rewriteMetadata(record);

        ExthHeader loaded = new ExthHeader();
        loaded.load(null, record);
        BaseRecord metadata = new BaseRecord();
        metadata.type503Text = "New Title";
        loaded.setMetadata(metadata);
        loaded.rewriteMetadata(record);

        ExthHeader reloaded = new ExthHeader();
        reloaded.load(null, record);
        assertEquals("New Title", reloaded.getMetadata().type503Text);
    }
}

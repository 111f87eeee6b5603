/*
 * Reads back what MobiWriter and ReadWritePdb write through FilePdbStore. The first test checks
 * the header fields and how text is cut into records. The second checks a link whose target offset
 * is filled in later, and the third checks that a removed record stays removed after save and
 * reload.
 */
package com.g.a.mobi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.mobi.pdb.StubBookSource;
import com.calladex.mobi.MobiHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobiWriterTest {
    @TempDir
    Path dir;

    @Test
    void writesTheTextInRecordsThatCompleteASplitCharAndTheHeaderThatCountsItsBytes() throws Exception {
        // 15 bytes of tags, then two-byte chars, one of which the end of the first record cuts
        String html = "<html><body><p>" + "\u00e9".repeat(3000) + "</p></body></html>";
        byte[] text = html.getBytes(StandardCharsets.UTF_8);
        File file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "A Title", html);

        RecordSource pdb = new StubBookSource().openReader(file.getPath());
        MobiHeader header = new MobiHeader(pdb.readHeaderRecord(), pdb.readRecord(0), false);
        assertEquals("A Title", header.getTitle());
        // The story length counts UTF-8 bytes, not chars: 15 + 6000 + 18 = 6033.
        assertEquals(text.length, header.getStoryLength());
        // 65001 is the code-page value for UTF-8.
        assertEquals(65001, header.textEncoding);
        assertEquals(2, header.recordCount);
        // 6033 bytes need two 4096-byte records, and 4096 - 15 = 4081 is odd, so byte 4096 is the
        // second half of an é; the first record carries that extra byte plus the trailing zero.
        assertEquals(4096 + 1 + 1, pdb.readRecord(1).length);
        // each record holds 4096 bytes of the text, the rest of a char cut at its end, and a zero
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int r = 1; r <= header.recordCount; r++) {
            byte[] rec = pdb.readRecord(r);
            assertEquals(0, rec[rec.length - 1]);
            // Only the first 4096 bytes of a record are its own text, so the carried byte is
            // skipped here; a shorter last record stops before its zero.
            joined.write(rec, 0, Math.min(4096, rec.length - 1));
        }
        assertArrayEquals(text, joined.toByteArray());
        pdb.close();
    }

    @Test
    void aBookMayStartWithALinkWhosePlaceholderGetsTheAnchorsByteOffset() throws Exception {
        MobiWriter writer = new MobiWriter(new FilePdbStore(dir.toFile()));
        // The reference is appended before its target is known, so it gets a placeholder that
        // setAnchorLocation fills in later.
        int anchor = writer.addAnchor();
        writer.appendAnchorRef(anchor);
        writer.writeText("go</A><p>");
        writer.setAnchorLocation(anchor);
        writer.writeText("here</p>");
        writer.write("a.mobi", "T");

        RecordSource pdb = new StubBookSource().openReader(new File(dir.toFile(), "a.mobi").getPath());
        byte[] rec = pdb.readRecord(1);
        // 33 is the byte offset of here: the 24-byte tag, go</A> (6 bytes) and <p> (3 bytes) come
        // before it.
        assertEquals("<A FILEPOS=\"0000000033\">go</A><p>here</p>",
                new String(rec, 0, rec.length - 1, StandardCharsets.UTF_8));
        pdb.close();
    }

    @Test
    void aRecordRemovedFromALoadedDatabaseStaysRemovedAfterSave() {
        FilePdbStore store = new FilePdbStore(dir.toFile());
        // Each ReadWritePdb over n.pdb loads what the one before it saved, so the round trip is
        // checked across three instances.
        ReadWritePdb created = new ReadWritePdb(store, "n.pdb", "notes", "BPAR", null);
        int first = created.addRecord(new byte[] {1});
        created.addRecord(new byte[] {2});
        created.save();

        ReadWritePdb loaded = new ReadWritePdb(store, "n.pdb", "notes", "BPAR", null);
        // The value that addRecord returned on the first instance is passed to the loaded one.
        loaded.removeRecord(first);
        loaded.save();

        ReadWritePdb reloaded = new ReadWritePdb(store, "n.pdb", "notes", "BPAR", null);
        // Only the second record remains, now at index 0.
        assertEquals(1, reloaded.getRecordCount());
        assertArrayEquals(new byte[] {2}, reloaded.getRecord(0));
    }
}

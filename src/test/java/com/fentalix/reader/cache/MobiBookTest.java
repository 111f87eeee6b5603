/*
 * Tests MobiBook on books written to a temp folder. The first test reads the title and parses the
 * text back through EbookHtmlParser, then patches the encryption field and expects the constructor
 * to refuse the book. The second feeds HuffCdicReader a hand-built HUFF and CDIC record pair
 * through an in-memory RecordSource.
 */
package com.fentalix.reader.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.mobi.pdb.StubBookSource;
import com.app.core.log.Logger2;
import com.g.a.layout.BookItem;
import com.g.a.layout.IndexException;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.PdbHeaders;
import com.g.a.mobi.RecordSource;
import com.norronex.parser.EbookHtmlParser;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobiBookTest {
    @TempDir
    Path dir;

    @Test
    void opensAWrittenBookAndReadsItsTextAndTitleButRefusesItOnceProtected() throws Exception {
        // Only errors are logged, which keeps the parsing quiet.
        Logger2.setLevelMask(Logger2.LEVEL_ERROR);
        StringBuilder words = new StringBuilder();
        // 600 words with accented text make the body longer than one 4096-byte text record.
        for (int i = 0; i < 600; i++) {
            words.append(" w").append(i).append(" \u00e9t\u00e9");
        }
        String html = "<html><body><p>Hello <b>world</b> &amp; <!-- a note --> caf&eacute;.</p>"
                + "<p class=\"x\" width=\"-2em\">" + words + "</p></body></html>";
        File file = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "Book Title", html);

        MobiBook book = new MobiBook(file.getPath(), new StubBookSource(), null);
        assertEquals("Book Title", book.header.getTitle());
        EbookHtmlParser parser = new EbookHtmlParser(book);
        parser.handleToken(0, false, null);
        StringBuilder text = new StringBuilder();
        // getLine returns 0 at the end; 3 is a space and 1 or 5 is text held in getBuffer, while
        // tag entities are skipped.
        for (int entity = parser.getLine(); entity != 0; entity = parser.getLine()) {
            if (entity == 3) {
                text.append(' ');
            } else if (entity == 1 || entity == 5) {
                text.append(parser.getBuffer());
            }
        }
        book.close();
        // The comment disappears but both spaces around it remain, giving two spaces before café,
        // and the entities are decoded.
        assertEquals("Hello world &  caf\u00e9." + words, text.toString());
        assertEquals("Book Title", new BookItem("b.mobi", new FilePdbStore(dir.toFile())).getTitle());

        // The encryption type of the PalmDOC header says the text needs a key the reader lacks.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The 78-byte database header plus the first 8-byte record entry is enough to find
            // where record 0 starts.
            byte[] header = new byte[78 + 8];
            raf.readFully(header);
            // Offset 12 of record 0 holds the two-byte encryption type; writing 2 there makes
            // MobiBook throw with the security code.
            raf.seek(PdbHeaders.readRecordOffset(header, 0) + 12);
            raf.writeShort(2);
        }
        IndexException refused = assertThrows(IndexException.class,
                () -> new MobiBook(file.getPath(), new StubBookSource(), null));
        assertEquals(IndexException.securityNotHandledCode, refused.getMessage());
    }

    @Test
    void decodesHuffmanTextWithTheTablesTheHuffRecordPointsTo() throws Exception {
        // Big-endian table offsets at 8 and 12, their little-endian copies at 16 and 20.
        ByteBuffer huff = ByteBuffer.allocate(24 + 1024 + 256);
        // After the magic word comes a header length of 24, and the tables follow it: 256
        // four-byte code entries in the next 1024 bytes, then 256 bytes left zero.
        huff.put("HUFF".getBytes(StandardCharsets.US_ASCII)).putInt(24).putInt(24).putInt(24 + 1024)
                .putInt(Integer.reverseBytes(24)).putInt(Integer.reverseBytes(24 + 1024));
        for (int i = 0; i < 256; i++) {
            huff.putInt(0xff88); // every code 8 bits long: byte b gives phrase 255 - b
        }
        byte[] hello = "Hello, ".getBytes(StandardCharsets.US_ASCII);
        byte[] world = "world".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer cdic = ByteBuffer.allocate(16 + 4 + 2 + hello.length + 2 + world.length);
        // The header is 16 bytes, and the two offsets after it, 4 and 6 plus the first phrase's
        // length, are counted from its end; each points at a phrase's two-byte length word.
        cdic.put("CDIC".getBytes(StandardCharsets.US_ASCII)).putInt(16).putInt(2).putInt(8)
                .putShort((short) 4).putShort((short) (6 + hello.length))
                .putShort((short) (0x8000 | hello.length)).put(hello)
                .putShort((short) (0x8000 | world.length)).put(world);
        byte[][] records = {huff.array(), cdic.array()};
        // Serves the two records from memory, HUFF at index 0 and CDIC at index 1.
        RecordSource source = new RecordSource() {
            public byte[] readHeaderRecord() { return null; }
            public byte[] readRecord(int index) { return records[index]; }
            public int getRecordCount() { return records.length; }
            public int getCreationTime() { return records.length; }
            public int getSize() { return 0; }
            public void close() { }
        };

        byte[] text = new byte[32];
        // With the 8-bit codes, 0xff selects phrase 255 - 255 = 0 and 0xfe selects phrase 1, so
        // the two bytes decode to the two phrases in order.
        int length = new HuffCdicReader(source, 0, 2).decompress(new byte[] {(byte) 0xff, (byte) 0xfe}, text, 2);
        assertEquals("Hello, world", new String(text, 0, length, StandardCharsets.US_ASCII));
    }
}

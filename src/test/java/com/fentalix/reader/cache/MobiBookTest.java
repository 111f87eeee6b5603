package com.fentalix.reader.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.mobi.pdb.StubBookSource;
import com.app.core.log.Logger2;
import com.g.a.layout.BookItem;
import com.g.a.layout.IndexException;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.PdbHeaders;
import com.norronex.parser.EbookHtmlParser;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobiBookTest {
    @TempDir
    Path dir;

    @Test
    void opensAWrittenBookAndReadsItsTextAndTitleButRefusesItOnceProtected() throws Exception {
        Logger2.setLevelMask(Logger2.LEVEL_ERROR);
        StringBuilder words = new StringBuilder();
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
        for (int entity = parser.getLine(); entity != 0; entity = parser.getLine()) {
            if (entity == 3) {
                text.append(' ');
            } else if (entity == 1 || entity == 5) {
                text.append(parser.getBuffer());
            }
        }
        book.close();
        assertEquals("Hello world &  caf\u00e9." + words, text.toString());
        assertEquals("Book Title", new BookItem("b.mobi", new FilePdbStore(dir.toFile())).getTitle());

        // The encryption type of the PalmDOC header says the text needs a key the reader lacks.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            byte[] header = new byte[78 + 8];
            raf.readFully(header);
            raf.seek(PdbHeaders.readRecordOffset(header, 0) + 12);
            raf.writeShort(2);
        }
        IndexException refused = assertThrows(IndexException.class,
                () -> new MobiBook(file.getPath(), new StubBookSource(), null));
        assertEquals(IndexException.securityNotHandledCode, refused.getMessage());
    }
}

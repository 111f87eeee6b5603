/*
 * Parses small books written through FilePdbStore and renders the parser's entity stream as one
 * string for comparison. Tags appear as numeric codes with their attribute codes and values. The
 * string shows which attributes are kept, how list items are closed, that comments, script bodies
 * and CDATA are dropped, and how plain-text and older-format books come out.
 */
package com.norronex.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.mobi.pdb.StubBookSource;
import com.app.core.log.Logger2;
import com.fentalix.reader.cache.MobiBook;
import com.g.a.mobi.FilePdbStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EbookHtmlParserTest {
    @TempDir
    Path dir;

    private MobiBook book(String text) throws Exception {
        Logger2.setLevelMask(Logger2.LEVEL_ERROR);
        return new MobiBook(FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", text).getPath(),
                new StubBookSource(), null);
    }

    /** The entities as text: words, '_' for a space, tags with their attributes. */
    private static String read(ParserBase parser) {
        StringBuilder out = new StringBuilder();
        // One-element arrays let readToken hand two flags back, one of them whether the tag
        // closes.
        boolean[] closing = {false};
        boolean[] neutral = {false};
        for (int entity = parser.getLine(); entity != 0; entity = parser.getLine()) {
            if (entity == 1 || entity == 5) {
                out.append(parser.getBuffer());
            } else if (entity == 3) {
                out.append('_');
            } else if (entity == 2) {
                short tag = parser.readToken(closing, neutral);
                out.append(closing[0] ? "</" : "<").append(tag);
                StyleStack attributes = parser.getStack();
                // Closing tags print no attributes; open ones print every stack entry as its type
                // code and text.
                for (int i = 0; !closing[0] && i < attributes.size(); i++) {
                    out.append(' ').append(attributes.typeAt(i)).append('=').append(attributes.lookupText(attributes.typeAt(i)));
                }
                out.append('>');
            }
        }
        return out.toString();
    }

    @Test
    void readsTagsAndKnownAttributesClosesListItemsAndLeavesCommentsAndCdataOut() throws Exception {
        EbookHtmlParser parser = new EbookHtmlParser(book("<html><body><p nowrap align=center x='1' "
                + "width=\"-2em\">A &lt;b&gt;<br/>c<!-- <p> -->d<script>if (a<b) x();</script>"
                + "<![CDATA[raw <b>]]>e</p><ul><li>x<li>y</ul></body></html>"));
        parser.handleToken(0, false, null);
        // &lt;b&gt; comes out as the text <b>, while real tags print as numbers such as <3> for
        // br; only align and width survive, as 91 and 54; each li is closed before the next one;
        // the script keeps only its tag pair.
        assertEquals("<1><2><31 91=center 54=-2em>A_<b><3>cd<49></49>e</31><38><40>x</40><40>y</40></38></2></1>", read(parser));
    }

    @Test
    void readsPlainTextAsWordsSpacesAndLineEnds() throws Exception {
        TxtEbookParser parser = new TxtEbookParser(book("one two\n\tx\n"));
        parser.handleToken(0, false, null);
        // Plain text gets the same outer codes, each newline becomes <32>, and the tab comes out
        // as seven spaces of text followed by a space entity.
        assertEquals("<1><2>one_two<32>       _x<32></2></1>", read(parser));
    }

    @Test
    void decodesEntityNamesOfSevenAndEightLetters() throws Exception {
        EbookHtmlParser parser = new EbookHtmlParser(book("<html><body><p>&epsilon;&thetasym;</p></body></html>"));
        parser.handleToken(0, false, null);
        // &epsilon; has seven letters and &thetasym; has eight; both must decode to their Greek
        // letters.
        assertEquals("<1><2><31>\u03b5\u03d1</31></2></1>", read(parser));
    }

    @Test
    void keepsTablesOfACurrentBookOpenedAfterAnOldFormatOne() throws Exception {
        String html = "<html><body><table><tr><td>x</td></tr></table></body></html>";
        File old = FilePdbStore.writeBook(dir.toFile(), "old.pdb", "T", html);
        try (RandomAccessFile f = new RandomAccessFile(old, "rw")) {
            // Overwrites the type and creator at offset 60 of the database header, making the file
            // an older-format text book.
            f.seek(60);
            f.writeBytes("TEXtREAd");
        }
        // The old book is opened only to create a parser; the next parser must still emit table
        // tags 44 to 46.
        new EbookHtmlParser(new MobiBook(old.getPath(), new StubBookSource(), null));
        EbookHtmlParser parser = new EbookHtmlParser(book(html));
        parser.handleToken(0, false, null);
        assertEquals("<1><2><44><45><46>x</46></45></44></2></1>", read(parser));
    }
}

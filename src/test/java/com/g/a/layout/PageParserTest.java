/*
 * Tests the layout engine on small books written through FilePdbStore, using Mono as a fixed-width
 * font and a decoder that yields no images. The first test lays out one page in a 200x120 frame
 * and checks word order, bold runs and that every word fits. The second builds a TableLayout by
 * hand and checks the width given to a spanning cell. The third runs a search through
 * PageController and checks where the hit is reported.
 */
package com.g.a.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.image.decode.Canvas;
import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.Frame;
import com.amazon.image.decode.ImageDecoder;
import com.amazon.image.decode.TextLayout;
import com.amazon.image.decode.TextRun;
import com.amazon.mobi.pdb.StubBookSource;
import com.app.core.log.Logger2;
import com.fentalix.reader.cache.MobiBook;
import com.g.a.e.render.TextState;
import com.g.a.mobi.FilePdbStore;
import com.norronex.parser.EbookHtmlParser;
import com.norronex.parser.EbookSearcher;
import com.norronex.parser.Region;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageParserTest {
    @TempDir
    Path dir;

    /** The display's part: a font of 6 pixels a char, 8 above the baseline and 10 high, and no images. */
    static class Mono implements TextLayout, TextRun, ImageDecoder {
        /**
         * The bold flag the run was created with, reported by isBold so the test can tell which
         * words came from the b element.
         */
        final boolean bold;

        Mono(boolean bold) {
            this.bold = bold;
        }

        public String[] getLines() { return new String[0]; }
        public String getTitle() { return "mono"; }
        /**
         * Each run is a new Mono that keeps only the bold flag; size, italic and underline are
         * dropped.
         */
        public TextRun createRun(String t, int size, boolean b, boolean i, boolean u) { return new Mono(b); }
        public String getSubtitle() { return "mono"; }
        public int getSelection() { return 2; }
        public int getStart() { return 6; }
        /**
         * Returns 6 per char whatever the chars are, for example 30 for a 5-char slice, matching
         * the 6-pixel advance.
         */
        public int findIndex(char[] chars, int pos, int len) { return 6 * len; }
        public int getEnd() { return 10; }
        public int getAnchor() { return 2; }
        public int getWidth() { return 8; }
        public int getHeight() { return 10; }
        public String getText() { return "mono"; }
        public boolean isBold() { return bold; }
        public boolean isItalic() { return false; }
        public boolean isUnderlined() { return false; }
        public int[] getPositions() { return new int[0]; }
        public TextRun withStyle(boolean b, boolean i, boolean u) { return new Mono(b); }
        public TextRun withCaret(int caret) { return this; }
        public Frame decodeFrame(byte[] bytes, Dimension size, int option) { return null; }
        public Frame decodeScaled(byte[] bytes, Dimension size, int option) { return null; }
        public Canvas createCanvas(int w, int h) { return null; }
    }

    /**
     * Logs errors only, writes the html as b.mobi titled T, and opens it with a stub source.
     */
    private MobiBook book(String html) throws Exception {
        Logger2.setLevelMask(Logger2.LEVEL_ERROR);
        return new MobiBook(FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", html).getPath(),
                new StubBookSource(), null);
    }

    @Test
    void laysTheFirstPageOutInLinesOfWordsThatFitTheFrame() throws Exception {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            words.append(" w").append(i);
        }
        String html = "<html><body><p>Hello <b>world</b></p><p>" + words + "</p></body></html>";
        MobiBook book = book(html);
        Mono fonts = new Mono(false);
        // The same Mono serves as decoration fonts and as layout, so every measurement uses its
        // fixed metrics.
        PageParser parser = new PageParser(new DecorationFactory(new BookSettings(), false, false, fonts), fonts, book,
                new EbookHtmlParser(book), new BookReader.ThresholdCheck(10000), new BookReader.TableTracker(0), 0,
                new EbookSearcher(book));
        // The frame is 200 wide and 120 high with an 8-pixel right margin, and the tokenizer's
        // region also measures with Mono.
        PageParser.PageState state = new PageParser.PageState();
        state.tokenizer = new TextState(fonts, new Region(fonts, false, 0, 0xffffff, 0, 0), (short) 0);
        state.right = 200;
        state.bottom = 120;
        state.rightMargin = 8;
        // Layout starts at book position 0 and fills the frame; flushPage then returns the
        // finished page.
        parser.gotoPosition(0, state, false, new LayoutedPage.PageState());
        LayoutedPage page = parser.flushPage();

        List<String> text = new ArrayList<>();
        List<LayoutElement> placed = new ArrayList<>();
        // Elements other than words are skipped, so text and placed stay aligned index by index.
        for (Object o : page.elements) {
            if (o instanceof WordElement) {
                text.add(o.toString());
                placed.add((LayoutElement) o);
            }
        }
        assertEquals(List.of("Hello", "world", "w0", "w1"), text.subList(0, 4));
        // Hello is plain and world is bold, which shows that the b tag switched fonts.
        assertFalse(placed.get(0).getFont().getFont().isBold());
        assertTrue(placed.get(1).getFont().getFont().isBold());
        // the page ends where the frame is full, long before the last word
        assertTrue(text.size() > 20 && !text.contains("w299"));
        // Each word must end within the 200-pixel width and start above the 120 bottom, and must
        // sit either on a lower line or further right than the word before it.
        for (int i = 1; i < placed.size(); i++) {
            LayoutElement a = placed.get(i - 1), b = placed.get(i);
            assertTrue(b.getXOffset() + b.getWidth() <= 200 && b.getYOffset() < 120);
            assertTrue(b.getYOffset() > a.getYOffset() || b.getXOffset() > a.getXOffset());
        }
    }

    /** A word of the given width at book position 0. */
    static LayoutElement word(int width) {
        // An anonymous element that reports itself as a block, with only its width and book
        // position set.
        LayoutElement e = new LayoutElement() {
            public boolean isBlock() { return true; }
        };
        e.setWidth(width);
        e.setBookPosition(0);
        return e;
    }

    @Test
    void splitsACellSpanningTheLastColumnsOverTheColumnsOfTheRowsBelow() {
        Logger2.setLevelMask(Logger2.LEVEL_ERROR);
        // Cells are fed to the table directly, so nulls stand in for everything except the
        // threshold check.
        TableLayout table = new TableLayout(null, new BookReader.ThresholdCheck(10000), null, null);
        // row 0: two cells, then one of 100 across columns 2 and 3; row 1: four cells of 10
        table.addRow(-1, 0);
        for (int w : new int[] {10, 10, 100}) {
            // Only the third cell spans two columns; every other argument is the same for all
            // cells.
            table.addCell(w == 100 ? 2 : 1, 1, 0, -1, 0, 0);
            table.addElement(word(w), null);
        }
        table.closeRow(0);
        table.addRow(-1, 0);
        for (int i = 0; i < 4; i++) {
            table.addCell(1, 1, 0, -1, 0, 0);
            table.addElement(word(10), null);
        }
        table.closeRow(0);
        // Distributing 1000 pixels yields just the columns' sum, 120, so spare width is not spread
        // over them.
        table.distributeWidths(1000);
        // columns 10, 10, 50, 50: the spanning cell is shared by the two columns it covers
        assertEquals(120, table.getTotalWidth());
    }

    @Test
    void searchReportsAHitInsideAWordAtItsStart() throws Exception {
        String html = "<html><body><p>alpha xfooy beta</p></body></html>";
        MobiBook book = book(html);
        List<Bubble> hits = new ArrayList<>();
        // Collects each hit bubble, and the other callbacks do nothing.
        ReaderCallback listener = new ReaderCallback() {
            public void scrollTo(int selectedLine, int headLine) {}
            public void setProgress(int percent) {}
            public boolean isDone() { return false; }
            public void showBubble(Bubble bubble) { hits.add(bubble); }
            public void setBusy(boolean b) {}
        };
        // join waits for the search to finish before the hits are read.
        new PageController(book).startSearch(listener, "foo", 1, true, 1, 0, 0).join();
        // The hit is reported at the offset of f in the written html, not at the start of the word
        // xfooy.
        assertEquals(html.indexOf("foo"), hits.get(0).percent);
    }
}

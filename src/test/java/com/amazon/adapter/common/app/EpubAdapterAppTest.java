/*
 * Builds small EPUBs with TestBooks.epub and converts them with TestBooks.adapt into a book.kdf
 * under an output directory. Results are checked through the text DumpMain writes, through the
 * file FootnotesApp writes, or by deserializing the book and visiting its nodes. convertAndDump
 * builds a two-chapter book whose chapters each open with a heading. convertChapter builds a
 * one-chapter book with a linked stylesheet, an optional font and an optional viewport.
 * TestBooks.run starts a tool in another JVM; the first element of its result is compared with
 * "0", and the second serves as the failure message.
 */
package com.amazon.adapter.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.model.ContentRef;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.factory.DeserializerFactory;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.i.dump.DumpMain;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.amazon.yj.i.dump.TestBooks;
import com.amazon.yj.o.app.FootnotesApp;

/**
 * Runs the "create YJ" step as the converter does, in a JVM of its own, on an EPUB 3 of two
 * chapters (a heading, paragraphs, an image, a nav document) with the preprocessor stand-in in stubs/.
 */
class EpubAdapterAppTest {
    /**
     * Each test's EPUB, outputs and dumps are written here.
     */
    @TempDir
    Path dir;

    @Test
    void anEpubBecomesAYjBookWithItsReports() throws Exception {
        Path out = dir.resolve("out");
        Path tmp = dir.resolve("tmp");
        // Two chapters and one image resource, red.png, which the first chapter's img points at.
        TestBooks.adapt(TestBooks.epub(dir.resolve("book.epub"), "", List.of("<h1>Chapter One</h1><p>A picture: <img src=\"red.png\" "
                + "alt=\"red\"/></p>", "<h1>Chapter Two</h1><p>The end.</p>"), "red.png", TestBooks.RED_PNG), out, tmp);

        // The converted book lands at out/book/book.kdf and must be non-empty.
        assertTrue(Files.size(out.resolve("book/book.kdf")) > 0);
        // The reports go to the temporary directory, not to the output one.
        for (String report : new String[] {"conversionReport.ion", "metrics.json", "featureInfo.json"}) {
            assertTrue(Files.exists(tmp.resolve(report)), report);
        }
    }

    @Test
    void inlineStylesLandOnTheirOwnCharacters() throws Exception {
        String dump = convertAndDump("<p>Second styled paragraph, <em>italic words</em> and <span style=\"color: #ff0000\">red span</span>.</p>"
                + "<p>Plain <strong>bold</strong> and <em>it <span style=\"color: #ff0000\">red</span></em> end.</p>", "<p>The end.</p>");

        // Intervals are start-length over the paragraph text. In "Second styled paragraph, italic
        // words and red span." the italic run starts at 25 and spans 12 ("italic words"), and the
        // red span starts at 42 and spans 8.
        assertTrue(dump.contains("Interval: 25-12 STYLE font_style:string:italic Interval: 42-8 STYLE text_color:int:4293787648 "
                + "Second styled paragraph, italic words and red span."), dump);
        // In "Plain bold and it red end.", bold is 6-4 and "it " is 15-3. The nested "red" at 18-3
        // carries both the italic and the colour of its two enclosing elements.
        assertTrue(dump.contains("Interval: 6-4 STYLE font_weight:string:bold Interval: 15-3 STYLE font_style:string:italic "
                + "Interval: 18-3 STYLE font_style:string:italic text_color:int:4293787648 Plain bold and it red end."), dump);
    }

    @Test
    void listsNestedListsAndBlocksAfterTextConvert() throws Exception {
        String dump = convertAndDump("<ul><li>outer<ul><li>inner <em>it</em> c</li></ul></li><li>last</li></ul><ol><li>first</li><li>second</li></ol>"
                + "<ol style=\"list-style: lower-roman\"><li>third</li></ol>"
                + "<pre>code\n  line</pre><p>a<br/>b</p><div style=\"border: 1px solid black; padding: 1em; margin: 1em\">boxed<p>in box</p></div>",
                "<p>The end.</p><div id=\"n1\" epub:type=\"footnote\"><p>A note.</p></div><aside epub:type=\"footnote\"><p>An aside.</p></aside>");

        // The nested ul becomes a LIST inside the outer LIST-ITEM after that item's TEXT. Its
        // italic interval 6-2 covers "it" in "inner it c".
        assertTrue(dump.contains("LIST PROPERTIES list_style:string:disc CL LIST-ITEM CL TEXT outer LIST PROPERTIES list_style:string:disc "
                + "CL LIST-ITEM STYLE-EVENT Interval: 6-2 STYLE font_style:string:italic inner it c LIST-ITEM last"), dump);
        // A plain ol maps to numeric and lower-roman maps to roman_lower.
        assertTrue(dump.contains("LIST PROPERTIES list_style:string:numeric CL LIST-ITEM first LIST-ITEM second"), dump);
        assertTrue(dump.contains("LIST PROPERTIES list_style:string:roman_lower CL LIST-ITEM third"), dump);
        // The bordered div becomes a BC with a 1 px top border and 1 em left padding. [^A-Z]*
        // steps over the lower-case properties between them without crossing into the next
        // upper-case marker.
        assertTrue(dump.matches(".* BC STYLE [^A-Z]*border_weight_top:decimal:1.0 px [^A-Z]*padding_left:decimal:1.0 em .*"), dump);
        // Whitespace was collapsed, so the pre's "code\n  line" reads "code line" and the br
        // splits "a b".
        for (String text : new String[] {"code line", "a b", "boxed", "in box", "A note.", "An aside."}) {
            assertTrue(dump.contains(text), text + " in " + dump);
        }
    }

    @Test
    void aListWithoutMarkersStaysAList() throws Exception {
        String dump = convertAndDump("<ul style=\"list-style-type: none\"><li>alpha</li><li>beta</li></ul>", "<p>The end.</p>");

        // list-style-type none keeps the list structure, with style none.
        assertTrue(dump.contains("LIST PROPERTIES list_style:string:none CL LIST-ITEM alpha LIST-ITEM beta"), dump);
    }

    @Test
    void footnotesAppListsTheSuperscriptNotesOfTheAdaptersBook() throws Exception {
        convertAndDump("<p>Text with a note<sup><a href=\"ch2.xhtml#n1\" epub:type=\"noteref\">1</a></sup> and another"
                + "<sup><a href=\"ch2.xhtml#n2\" epub:type=\"noteref\">2</a></sup>.</p>",
                "<div id=\"n1\" epub:type=\"footnote\"><p>1. In a div.</p></div>"
                + "<aside id=\"n2\" epub:type=\"footnote\"><p>2. In an aside.</p></aside>");
        Path book = dir.resolve("out/book/book.kdf");

        // FootnotesApp writes its list to book.txt next to the book.
        List<String> result = TestBooks.run(FootnotesApp.class, book.toAbsolutePath().toString());

        assertEquals("0", result.get(0), result.get(1));
        List<String> notes = Files.readAllLines(dir.resolve("out/book/book.txt"), StandardCharsets.UTF_16);
        assertEquals(2, notes.size(), notes.toString());
        // Fields 1 and 2 are offset and length of each note mark in "Text with a note1 and
        // another2.": '1' at 16 and '2' at 29, each one character long.
        assertEquals(List.of("16", "1"), List.of(notes.get(0).split(",")).subList(1, 3), notes.toString());
        assertEquals(List.of("29", "1"), List.of(notes.get(1).split(",")).subList(1, 3), notes.toString());
    }

    @Test
    void aFigureCaptionGetsTheCaptionLayoutHint() throws Exception {
        String dump = convertAndDump("<figure><p>A drawing.</p><figcaption>The caption.</figcaption></figure>", "<p>The end.</p>");

        // The figcaption's container carries the caption layout hint ahead of its text.
        assertTrue(dump.matches(".* layout_hints:string:caption [^A-Z]*The caption\\..*"), dump);
    }

    /** Converts a book of the two chapters' bodies and returns its dump, its whitespace runs made single spaces. */
    private String convertAndDump(String chapterOne, String chapterTwo) throws Exception {
        // Each chapter gets its own h1 heading before the body it is given.
        Path book = TestBooks.adapt(TestBooks.epub(dir.resolve("styled.epub"), "", List.of("<h1>One</h1>" + chapterOne,
                "<h1>Two</h1>" + chapterTwo)), dir.resolve("out"), dir.resolve("tmp"));
        List<String> dumped = TestBooks.run(DumpMain.class, book.toString(), dir.resolve("dump.txt").toString());
        assertEquals("0", dumped.get(0), dumped.get(1));
        // Whitespace runs collapse to single spaces, so assertions need not match the dump's line
        // breaks or indentation.
        return Files.readString(dir.resolve("dump.txt")).replaceAll("\\s+", " ");
    }

    @Test
    void aTableKeepsItsRowsAndCells() throws Exception {
        // A 2 by 2 table followed by a paragraph.
        Path book = convertChapter("", "<table><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>"
                + "<p>After the table.</p>", null);

        ContentInfo info = new ContentInfo();
        info.setTitle(dir.toString());
        DocumentModel document = DeserializerFactory.createDeserializer().load(book.toString(), info);
        List<List<String>> rows = new ArrayList<>();
        List<String> widths = new ArrayList<>();
        // The book's node tree is built with createFromBook and walked with this visitor; rows and
        // widths collect what it sees.
        document.getNodeFactory().createFromBook(document).accept(new DefaultVisitor() {
            @Override
            public boolean visitGroup(ItemHolder table) {
                // The cells' widths (the stand-in's 800 px page over two columns) become the table's column widths.
                for (ContentRef column : table.getItems()) {
                    widths.add(String.valueOf(column.getResource().getProperty(PropertyKey.WIDTH)));
                }
                return true;
            }

            @Override
            public boolean visitCell(GridContainer row) {
                List<String> cells = new ArrayList<>();
                for (Container2 cell : row.getChildren2()) {
                    // Cell text is joined with spaces and trimmed before comparison.
                    cells.add(((TextHolder) cell).getText(' ').trim());
                }
                rows.add(cells);
                return false;
            }
        });
        assertEquals(List.of(List.of("a1", "b1"), List.of("a2", "b2")), rows);
        assertEquals(List.of("decimal:400.0 px"), widths);
    }

    @Test
    void anEmbeddedFontUsedByAClassReachesTheBook() throws Exception {
        // The converter registers the font file and reads none of its tables.
        byte[] font = "\0\1\0\0 embedded font bytes".getBytes(StandardCharsets.ISO_8859_1);
        // The stylesheet refers to ../fonts/test.ttf, which resolves to fonts/test.ttf, where
        // convertChapter stores the font bytes.
        Path book = convertChapter("@font-face { font-family: \"Test Sans\"; src: url(../fonts/test.ttf) format(\"truetype\"); }\n"
                + ".f { font-family: \"Test Sans\", serif; }",
                "<p>Plain text, the most of the book, in the reading system's font.</p><p class=\"f\">In the embedded font.</p>", font);

        // DumpMain runs in this JVM here, unlike in convertAndDump.
        DumpMain.main(new String[] {book.toString(), dir.resolve("dump.txt").toString()});
        String dump = Files.readString(dir.resolve("dump.txt"));
        // The family name is lower-cased and prefixed with ch1-, and the serif fallback is kept.
        assertTrue(dump.contains("font_family:string:ch1-test sans,serif"), dump);
        // ISO-8859-1 maps each byte to one char, so a substring search over the raw book bytes
        // works.
        assertTrue(new String(Files.readAllBytes(book), StandardCharsets.ISO_8859_1).contains("OEBPS/fonts/test.ttf"),
                "the book has the font resource");
    }

    @Test
    void inlineSvgsBecomeRastersOfTheBook() throws Exception {
        // The raster step finds each drawing by the source id that the PEPUB step's HTML cleaner stamps (amzn-src-id).
        Path book = convertChapter("", "<svg amzn-src-id=\"1\" xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\" "
                + "viewBox=\"0 0 40 20\"><rect width=\"40\" height=\"20\" fill=\"blue\"/></svg><p>Between.</p><svg amzn-src-id=\"3\" "
                + "xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 30 30\"><rect width=\"30\" height=\"30\" fill=\"blue\"/></svg>"
                + "<p>After the picture.</p>", null);

        DumpMain.main(new String[] {book.toString(), dir.resolve("dump.txt").toString()});
        String dump = Files.readString(dir.resolve("dump.txt"));
        // Order in the dump: a BC with an IMAGE, then "Between.", then a second BC with an IMAGE,
        // then "After the picture.". (?s) lets the dot cross line breaks.
        assertTrue(dump.matches("(?s).*BC\\s.*IMAGE\\s.*Between\\..*BC\\s.*IMAGE\\s.*After the picture\\..*"), dump);
        // The first drawing's image has its own 40 by 20 size, not the missing-image placeholder's square.
        Matcher size = Pattern.compile("IMAGE\\s+STYLE\\s+height:decimal:(\\S+) em\\s+width:decimal:(\\S+) em").matcher(dump);
        assertTrue(size.find(), dump);
        // The first IMAGE's width must be twice its height, matching the 40 by 20 drawing.
        assertEquals(2 * Double.parseDouble(size.group(1)), Double.parseDouble(size.group(2)), 1e-3, size.group());
        String content = new String(Files.readAllBytes(book), StandardCharsets.ISO_8859_1);
        assertFalse(content.contains("missingCameraIcon"), "no placeholder in the book");
        List<Path> rasters;
        // The rasters are written into chapter-out; try-with-resources closes the directory
        // stream.
        try (Stream<Path> files = Files.list(dir.resolve("chapter-out"))) {
            rasters = files.filter(file -> file.toString().endsWith(".png")).toList();
        }
        // One raster per svg.
        assertEquals(2, rasters.size());
        for (Path raster : rasters) {
            // Each raster's full path appears in the book bytes.
            assertTrue(content.contains(raster.toString()), raster + " in the book");
            BufferedImage image = ImageIO.read(raster.toFile());
            // The drawing alone, stretched to the raster: the page's text is not in it.
            assertEquals(0xff0000ff, image.getRGB(image.getWidth() / 2, image.getHeight() / 2), raster.toString());
        }
    }

    @Test
    void anInlineSvgSizedInSpacedPercentsConverts() throws Exception {
        Path book = convertChapter("", "<svg amzn-src-id=\"1\" xmlns=\"http://www.w3.org/2000/svg\" width=\" 40% \" height=\" 20% \" "
                + "viewBox=\"0 0 40 20\"><rect width=\"40\" height=\"20\" fill=\"blue\"/></svg><p>After the picture.</p>", null);

        DumpMain.main(new String[] {book.toString(), dir.resolve("dump.txt").toString()});
        String dump = Files.readString(dir.resolve("dump.txt")).replaceAll("\\s+", " ");
        // Spaces inside the percent attributes are tolerated, and the sizes come through as 40 and
        // 20 percent.
        assertTrue(dump.contains("IMAGE STYLE height:decimal:20.0 percent width:decimal:40.0 percent"), dump);
    }

    @Test
    void aFixedLayoutBookWithAnImageConverts() throws Exception {
        // An image given as a data URI in a fixed-layout book with a 600 by 800 viewport.
        Path book = convertChapter("", "<p><img alt=\"red\" src=\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC\"/></p>", null,
                "width=600, height=800");

        // Only checks that a .png name appears somewhere in the book.
        assertTrue(new String(Files.readAllBytes(book), StandardCharsets.ISO_8859_1).contains(".png"), "the book has the image");
    }

    private Path convertChapter(String css, String body, byte[] font) throws Exception {
        // Without a viewport the book is reflowable.
        return convertChapter(css, body, font, null);
    }

    /**
     * Converts a one-chapter book: ch1.xhtml with BODY, linking css/style.css with CSS, and FONT as fonts/test.ttf; with
     * VIEWPORT, a fixed-layout book of pages of that viewport.
     */
    private Path convertChapter(String css, String body, byte[] font, String viewport) throws Exception {
        // The viewport meta tag is added only when a viewport is given. The resource list pairs
        // each path with its content: the CSS text for css/style.css and the font bytes for
        // fonts/test.ttf.
        return TestBooks.adapt(TestBooks.epub(dir.resolve("chapter.epub"), "<link rel=\"stylesheet\" type=\"text/css\" "
                + "href=\"css/style.css\"/>" + (viewport == null ? "" : "<meta name=\"viewport\" content=\"" + viewport + "\"/>"),
                List.of(body), "css/style.css", css, "fonts/test.ttf", font), dir.resolve("chapter-out"), dir.resolve("chapter-tmp"));
    }
}

/*
 * Writes a two-chapter EPUB 2 zip whose stylesheet sets a 0.75em serif body and a 0.6em note, both
 * in dark colours, and checks FontAnalyzer and FontFixer against it. The analyzer must report 0.75
 * as the main flow size. The fixer must drop the dark colours, keep the note's relative size and
 * put a root size of 1/0.75 into the chapters. Both chapters share one text, and every book is
 * written to the same file in the test's folder, so a second epub call in one test replaces the
 * first.
 */
package com.amazon.css.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.css.exception.CssException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The font fix-up of the converter (FontFixer) and its analysis (FontAnalyzer) on an EPUB with CSS. */
class FontFixerTest {

    /**
     * JUnit gives each test its own folder; two tests also use it as the analyzer's work folder.
     */
    @TempDir
    Path dir;

    /**
     * Holds a long main-flow paragraph, a short note paragraph and a legacy font element with a
     * named colour.
     */
    private static final String CHAPTER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>C</title>"
        + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>"
        + "<p>The main flow of the chapter, long enough to count as the body text.</p>"
        + "<p class=\"note\">A note.</p><p><font color=\"black\">Old black text.</font></p></body></html>";

    private File epub() throws Exception {
        return epub(CHAPTER);
    }

    private File epub(String chapter) throws Exception {
        File epub = dir.resolve("book.epub").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // The mimetype entry goes first, as the EPUB container format requires.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" "
                + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>T</dc:title><dc:language>en</dc:language></metadata>"
                + "<manifest><item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/style.css", "body { font-family: serif; font-size: 0.75em; color: #000000; }\n"
                + "p.note { font-size: 0.6em; color: #111111; }\n");
            put(zip, "OEBPS/c1.xhtml", chapter);
            put(zip, "OEBPS/c2.xhtml", chapter);
        }
        return epub;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String entry(File epub, String name) throws Exception {
        try (ZipFile zip = new ZipFile(epub)) {
            return IOUtils.toString(zip.getInputStream(zip.getEntry(name)), StandardCharsets.UTF_8);
        }
    }

    @Test
    void darkColoursGoAndTheRootSizeIsScaledToTheMainFlow() throws Exception {
        File in = epub();
        File out = dir.resolve("fixed.epub").toFile();
        File tmp = dir.resolve("tmp").toFile();
        tmp.mkdir();

        FontAnalyzer analyzer = new FontAnalyzer();
        analyzer.analyze(in, false, tmp);
        // The long paragraph has no size of its own and inherits the body's 0.75em.
        assertEquals(0.75, analyzer.getMainFlowFontSize(), 1e-9);

        // main takes the input, the output and the work folder, in that order.
        FontFixer.main(new String[] {in.getPath(), out.getPath(), tmp.getPath()});
        String css = entry(out, "OEBPS/style.css");
        assertFalse(css.contains("#000000"));
        assertFalse(css.contains("#111111"));
        assertTrue(css.contains("font-size: 0.6em"));
        String chapter = entry(out, "OEBPS/c1.xhtml");
        // The root size undoes the main flow's scaling: 1 / 0.75 = 1.333, written with a decimal
        // point.
        assertTrue(chapter.contains("font-size:1.333rem"));
        assertFalse(chapter.contains("color=\"black\""));
    }

    @Test
    void sizesKeepTheirDecimalPointUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, so formatting that follows the default locale
        // would write 1,333rem and the reused assertions would fail; the finally block restores
        // the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            darkColoursGoAndTheRootSizeIsScaledToTheMainFlow();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void aPreBlockDoesNotStopTheAnalysis() throws Exception {
        FontAnalyzer analyzer = new FontAnalyzer();
        // A pre block at the start of each chapter must neither stop the analysis nor change the
        // main flow size.
        analyzer.analyze(epub(CHAPTER.replace("<body>", "<body><pre>int x = 1;</pre>")), false, dir.toFile());
        assertEquals(0.75, analyzer.getMainFlowFontSize(), 1e-9);
    }

    @Test
    void onlyEpubZipOrFolderInputIsFixed() throws Exception {
        File text = dir.resolve("book.txt").toFile();
        text.createNewFile();
        FontFixer fixer = new FontFixer(text, dir.toFile());
        // An empty .txt file is none of the accepted inputs, so fix throws even with every fixup
        // enabled.
        assertThrows(CssException.class, () -> fixer.fix(dir.resolve("out.epub").toFile(), EnumSet.allOf(FontFixer.FontFixup.class)));
    }
}

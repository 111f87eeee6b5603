/*
 * Builds a minimal two-chapter EPUB and runs EpubProcessorApp.main on it, then checks what is left
 * on disk after the expected failure. The static epub helper is shared with EpubProcessorTest.
 * Afterwards epubProcessorLog.json must contain the text 3013, epubProcessorReport.ion must exist,
 * and no book.epub may appear in the output folder.
 */
package com.amazon.html.cleaner.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.error.CheckedLoggingException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "process EPUB" step as KFXGenApp runs it, on an EPUB with two chapters and an NCX. The set of
 * output formats EpubProcessor supports is made of blank literals, so the run stops at the
 * output-format check: the error is rethrown from main (the process ends in failure) and reported in
 * TMPDIR's JSON log and message store.
 */
class EpubProcessorAppTest {

    @TempDir
    Path dir;

    /**
     * Writes the entries in this order: mimetype first, as EPUB requires, then the container file
     * pointing to content.opf, the package with its manifest and spine, the NCX and both chapters.
     */
    static File epub(Path dir) throws Exception {
        File epub = dir.resolve("book.epub").toFile();
        String chapter = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
            + "<title>C</title></head><body><h1 id=\"c\">Chapter</h1><p>Text.</p></body></html>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" "
                + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The spine's toc attribute names the manifest item ncx, and the spine puts c1 before
            // c2.
            put(zip, "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>T</dc:title><dc:language>en</dc:language></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // Each navPoint targets the h1 with id c. Both chapters share the same markup, so that
            // fragment exists in each file.
            put(zip, "toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<navMap><navPoint id=\"n1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml#c\"/></navPoint>"
                + "<navPoint id=\"n2\"><navLabel><text>Two</text></navLabel><content src=\"c2.xhtml#c\"/></navPoint></navMap></ncx>");
            put(zip, "c1.xhtml", chapter);
            put(zip, "c2.xhtml", chapter);
        }
        return epub;
    }

    /**
     * Each entry is opened, written as UTF-8 to match the XML declarations, and closed before the
     * next one starts.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    void processingStopsAtTheOutputFormatCheck() throws Exception {
        File out = dir.resolve("out").toFile();
        File tmp = dir.resolve("tmp").toFile();
        // The array passes the book, out and tmp paths in that order, then --output-format epub.
        // The test does not create either folder.
        String[] args = {epub(dir).getPath(), out.getPath(), tmp.getPath(), "--output-format", "epub"};
        assertThrows(CheckedLoggingException.class, () -> EpubProcessorApp.main(args));
        String log = new String(Files.readAllBytes(new File(tmp, "epubProcessorLog.json").toPath()), StandardCharsets.UTF_8);
        // The log text is the assertion message, so a failure prints what was logged.
        assertTrue(log.contains("3013"), log);
        assertTrue(new File(tmp, "epubProcessorReport.ion").isFile());
        assertFalse(new File(out, "book.epub").exists());
    }
}

package com.amazon.adapter.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.factory.DeserializerFactory;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.i.dump.DumpMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the "create YJ" step as the converter does, in a JVM of its own, on an EPUB 3 of two
 * chapters (a heading, paragraphs, an image, a nav document) with the preprocessor stand-in in stubs/.
 */
class EpubAdapterAppTest {
    @TempDir
    Path dir;

    @Test
    void anEpubBecomesAYjBookWithItsReports() throws Exception {
        Path epub = dir.resolve("book.epub");
        writeEpub(epub);
        Path out = Files.createDirectories(dir.resolve("out"));
        Path tmp = Files.createDirectories(dir.resolve("tmp"));
        ProcessBuilder process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), EpubAdapterApp.class.getName(),
                epub.toString(), out.toString(), tmp.toString());
        String stubs = new File("stubs").getAbsolutePath();
        process.environment().put("phantomjs_home_dir", stubs);
        process.environment().put("js_scripts_home_dir", stubs);
        process.redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile());
        assertEquals(0, process.start().waitFor(), Files.readString(dir.resolve("log.txt")));

        assertTrue(Files.size(out.resolve("book/book.kdf")) > 0);
        for (String report : new String[] {"conversionReport.ion", "metrics.json", "featureInfo.json"}) {
            assertTrue(Files.exists(tmp.resolve(report)), report);
        }
    }

    private static void writeEpub(Path epub) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // nn is a language the language groups still name (their other lists are blank literals).
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Small Book</dc:title><dc:language>nn</dc:language><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier>"
                    + "</metadata><manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"img\" href=\"red.png\" media-type=\"image/png\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                    + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body><nav epub:type=\"toc\">"
                    + "<ol><li><a href=\"ch1.xhtml\">One</a></li><li><a href=\"ch2.xhtml\">Two</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/ch1.xhtml", page("Chapter One", "<p>A picture: <img src=\"red.png\" alt=\"red\"/></p>"));
            put(zip, "OEBPS/ch2.xhtml", page("Chapter Two", "<p>The end.</p>"));
            zip.putNextEntry(new ZipEntry("OEBPS/red.png"));
            zip.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
    }

    private static String page(String heading, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + heading
                + "</title></head><body><h1>" + heading + "</h1>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @Disabled("until the drop-style fixes of issue 24 (E10032 level, the -1 key) are in: a table's cells reach the drop-style check")
    void aTableKeepsItsRowsAndCells() throws Exception {
        Path book = convertChapter("", "<table><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>"
                + "<p>After the table.</p>", null);

        ContentInfo info = new ContentInfo();
        info.setTitle(dir.toString());
        DocumentModel document = DeserializerFactory.createDeserializer().load(book.toString(), info);
        List<List<String>> rows = new ArrayList<>();
        document.getNodeFactory().createFromBook(document).accept(new DefaultVisitor() {
            @Override
            public boolean visitCell(GridContainer row) {
                List<String> cells = new ArrayList<>();
                for (Container2 cell : row.getChildren2()) {
                    cells.add(((TextHolder) cell).getText(' ').trim());
                }
                rows.add(cells);
                return false;
            }
        });
        assertEquals(List.of(List.of("a1", "b1"), List.of("a2", "b2")), rows);
    }

    @Test
    void anEmbeddedFontUsedByAClassReachesTheBook() throws Exception {
        // The converter registers the font file and reads none of its tables.
        byte[] font = "\0\1\0\0 embedded font bytes".getBytes(StandardCharsets.ISO_8859_1);
        Path book = convertChapter("@font-face { font-family: \"Test Sans\"; src: url(../fonts/test.ttf) format(\"truetype\"); }\n"
                + ".f { font-family: \"Test Sans\", serif; }",
                "<p>Plain text, the most of the book, in the reading system's font.</p><p class=\"f\">In the embedded font.</p>", font);

        DumpMain.main(new String[] {book.toString(), dir.resolve("dump.txt").toString()});
        String dump = Files.readString(dir.resolve("dump.txt"));
        assertTrue(dump.contains("font_family:string:ch1-test sans,serif"), dump);
        assertTrue(new String(Files.readAllBytes(book), StandardCharsets.ISO_8859_1).contains("OEBPS/fonts/test.ttf"),
                "the book has the font resource");
    }

    @Test
    void anInlineSvgBecomesAnImageOfTheBook() throws Exception {
        Path book = convertChapter("", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\" viewBox=\"0 0 40 20\">"
                + "<rect width=\"40\" height=\"20\" fill=\"blue\"/></svg><p>After the picture.</p>", null);

        DumpMain.main(new String[] {book.toString(), dir.resolve("dump.txt").toString()});
        String dump = Files.readString(dir.resolve("dump.txt"));
        assertTrue(dump.matches("(?s).*BC\\s.*IMAGE\\s.*After the picture\\..*"), dump);
    }

    /** Converts a one-chapter book: ch1.xhtml with BODY, linking css/style.css with CSS, and FONT as fonts/test.ttf. */
    private Path convertChapter(String css, String body, byte[] font) throws Exception {
        Path epub = dir.resolve("chapter.epub");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Chapter</dc:title><dc:language>nn</dc:language><dc:identifier id=\"uid\">urn:uuid:2</dc:identifier>"
                    + "</metadata><manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"css\" href=\"css/style.css\" media-type=\"text/css\"/>"
                    + (font == null ? "" : "<item id=\"font\" href=\"fonts/test.ttf\" media-type=\"application/x-font-ttf\"/>")
                    + "</manifest><spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/ch1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                    + "<title>One</title><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\"/></head><body>" + body + "</body></html>");
            put(zip, "OEBPS/css/style.css", css);
            if (font != null) {
                zip.putNextEntry(new ZipEntry("OEBPS/fonts/test.ttf"));
                zip.write(font);
            }
        }
        Path out = Files.createDirectories(dir.resolve("chapter-out"));
        Path tmp = Files.createDirectories(dir.resolve("chapter-tmp"));
        ProcessBuilder process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), EpubAdapterApp.class.getName(),
                epub.toString(), out.toString(), tmp.toString());
        String stubs = new File("stubs").getAbsolutePath();
        process.environment().put("phantomjs_home_dir", stubs);
        process.environment().put("js_scripts_home_dir", stubs);
        process.redirectErrorStream(true).redirectOutput(dir.resolve("chapter-log.txt").toFile());
        assertEquals(0, process.start().waitFor(), Files.readString(dir.resolve("chapter-log.txt")));
        return out.resolve("book/book.kdf");
    }
}

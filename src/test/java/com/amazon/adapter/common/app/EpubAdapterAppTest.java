package com.amazon.adapter.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
}

package com.amazon.kcfpositionmapcreator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.adapter.common.app.EpubAdapterApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the position map step as the converter does: a child JVM whose MOBI content dumper is named
 * by the mobi_content_dumper variable, here the dumper stand-in on this classpath, on the YJ book
 * the EPUB adapter makes of an EPUB with a cover and two chapters, and the master MOBI the MOBI
 * builder stand-in makes of the same EPUB.
 */
class KCFPositionMapCreatorAppTest {

    @TempDir
    static Path dir;

    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

    private static Path yj;

    @BeforeAll
    static void adaptTheEpub() throws Exception {
        writeEpub(dir.resolve("book.epub"));
        ProcessBuilder adapter = new ProcessBuilder(JAVA, "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), EpubAdapterApp.class.getName(),
                dir.resolve("book.epub").toString(), dir.resolve("out").toString(), dir.resolve("work").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("adapter.txt").toFile());
        String stubs = new File("stubs").getAbsolutePath();
        adapter.environment().put("phantomjs_home_dir", stubs);
        adapter.environment().put("js_scripts_home_dir", stubs);
        assertEquals(0, adapter.start().waitFor(), Files.readString(dir.resolve("adapter.txt")));
        yj = dir.resolve("out/book/book.kdf");
    }

    /** The MOBI the builder stand-in makes of the input, next to it. */
    private static Path mobi(Path input) throws Exception {
        standin.MobiBuilder.main(new String[] {input.toString()});
        return input.resolveSibling(input.getFileName().toString().replaceFirst("\\.[^.]*$", ".mobi"));
    }

    private Process run(Path mobi, Path out) throws Exception {
        Path dumper = dir.resolve("MobiContentDumper");
        Files.write(dumper, ("#!/bin/sh\nexec '" + JAVA + "' -cp '" + System.getProperty("java.class.path")
                + "' standin.ContentDumper \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        dumper.toFile().setExecutable(true);
        ProcessBuilder child = new ProcessBuilder(JAVA, "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), KCFPositionMapCreatorApp.class.getName(),
                yj.toString(), out.toString(), "nn", "--m7Content", mobi.toString(), out.resolve("book.pos7").toString())
                .redirectErrorStream(true).redirectOutput(out.resolveSibling(out.getFileName() + ".txt").toFile());
        child.environment().put("mobi_content_dumper", dumper.toString());
        Process process = child.start();
        process.waitFor();
        return process;
    }

    @Test
    void mapsEachCharacterOfTheAdaptedBookOntoTheBuiltMobi() throws Exception {
        Path out = dir.resolve("posmap");
        Process process = run(mobi(dir.resolve("book.epub")), out);

        assertEquals(0, process.exitValue(), Files.readString(dir.resolve("posmap.txt")));
        JSONObject map = (JSONObject) JSONValue.parse(Files.readString(out.resolve("book.pos7")));
        JSONArray bindings = (JSONArray) ((JSONObject) map.get("metadata")).get("bindings");
        assertEquals("mobi7-byteoffset", ((JSONObject) bindings.get(1)).get("type"));
        // the cover section (its root page and image, positions 0 and 1) is left out; then each
        // chapter's section starts at the MOBI's page break before it: its root page takes one
        // position and each character one more, the MOBI's heading and paragraph stand apart by
        // their tags
        assertEquals(JSONValue.parse("[[0,0],[2,12],[3,32],[14,51],[30,71],[31,91],[42,110]]"), map.get("data"));
        assertTrue(new File(out.toFile(), KCFPositionMapCreatorApp.METRICS_FILE_NAME).isFile());
    }

    @Test
    void textTheMobiDoesNotHoldIsAMismatchThatIsReported() throws Exception {
        Path html = dir.resolve("other.html");
        Files.write(html, "<html><body><mbp:pagebreak/><p>Other words.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        Path out = dir.resolve("mismatch");
        Process process = run(mobi(html), out);

        assertNotEquals(0, process.exitValue());
        assertTrue(Files.readString(dir.resolve("mismatch.txt")).contains("CONTENT_MISMATCH"));
        assertTrue(Files.isRegularFile(out.resolve("PostConversionReport.ion")));
    }

    /** An EPUB 3 in the language nn with a cover image and two chapters of a heading and a paragraph. */
    private static void writeEpub(Path epub) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Small Book</dc:title><dc:language>nn</dc:language><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier>"
                    + "<meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"cover\" href=\"red.png\" media-type=\"image/png\" properties=\"cover-image\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                    + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body><nav epub:type=\"toc\">"
                    + "<ol><li><a href=\"ch1.xhtml\">One</a></li><li><a href=\"ch2.xhtml\">Two</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/ch1.xhtml", page("Chapter One", "The first words."));
            put(zip, "OEBPS/ch2.xhtml", page("Chapter Two", "The end."));
            zip.putNextEntry(new ZipEntry("OEBPS/red.png"));
            zip.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
    }

    private static String page(String heading, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + heading
                + "</title></head><body><h1>" + heading + "</h1><p>" + text + "</p></body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}

package com.amazon.kcfpositionmapcreator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.yj.i.dump.TestBooks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
        yj = TestBooks.adapt(TestBooks.epub(dir.resolve("book.epub"), "", List.of("<h1>Chapter One</h1><p>The first words.</p>",
                "<h1>Chapter Two</h1><p>The end.</p>"), "cover.png", TestBooks.RED_PNG), dir.resolve("out"), dir.resolve("work"));
    }

    /** The MOBI the builder stand-in makes of the input, next to it. */
    private static Path mobi(Path input) throws Exception {
        standin.MobiBuilder.main(new String[] {input.toString()});
        return input.resolveSibling(input.getFileName().toString().replaceFirst("\\.[^.]*$", ".mobi"));
    }

    private List<String> run(Path mobi, Path out) throws Exception {
        Path dumper = dir.resolve("MobiContentDumper");
        Files.write(dumper, ("#!/bin/sh\nexec '" + JAVA + "' -cp '" + System.getProperty("java.class.path")
                + "' standin.ContentDumper \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        dumper.toFile().setExecutable(true);
        ProcessBuilder child = new ProcessBuilder();
        child.environment().put("mobi_content_dumper", dumper.toString());
        return TestBooks.run(child, KCFPositionMapCreatorApp.class, yj.toString(), out.toString(), "nn", "--m7Content",
                mobi.toString(), out.resolve("book.pos7").toString());
    }

    @Test
    void mapsEachCharacterOfTheAdaptedBookOntoTheBuiltMobi() throws Exception {
        Path out = dir.resolve("posmap");
        List<String> result = run(mobi(dir.resolve("book.epub")), out);

        assertEquals("0", result.get(0), result.get(1));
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
        List<String> result = run(mobi(html), out);

        assertNotEquals("0", result.get(0));
        assertTrue(result.get(1).contains("CONTENT_MISMATCH"));
        assertTrue(Files.isRegularFile(out.resolve("PostConversionReport.ion")));
    }

    @Test
    void yjTextAfterAnUnterminatedEntityInTheMobiIsMatchedAgainstTheTextPastIt() throws Exception {
        Path amp = TestBooks.epub(dir.resolve("amp.epub"), "", List.of("<h1>Chapter One</h1><p>The first words.</p>",
                "<h1>Chapter Two</h1><p>The &amp end.</p>"), "cover.png", TestBooks.RED_PNG);
        Path out = dir.resolve("amp");
        List<String> result = run(mobi(amp), out);

        assertEquals("0", result.get(0), result.get(1));
        // the "e" of "end" (YJ 46) pairs with the MOBI's "e" past "&amp " (MOBI 119)
        assertEquals(JSONValue.parse("[[0,0],[2,12],[3,32],[14,51],[30,71],[31,91],[42,110],[46,119]]"),
                ((JSONObject) JSONValue.parse(Files.readString(out.resolve("book.pos7")))).get("data"));
    }

    @Test
    void textTheYjBookDoesNotHoldIsReported() throws Exception {
        Path more = TestBooks.epub(dir.resolve("more.epub"), "", List.of("<h1>Chapter One</h1><p>The first words.</p>",
                "<h1>Chapter Two</h1><p>The end.</p>", "<h1>Chapter Three</h1><p>More words.</p>"), "cover.png", TestBooks.RED_PNG);
        Path out = dir.resolve("more");
        List<String> result = run(mobi(more), out);

        assertNotEquals("0", result.get(0));
        assertTrue(result.get(1).contains("MORE_MOBI7_CONTENT"), result.get(1));
    }
}

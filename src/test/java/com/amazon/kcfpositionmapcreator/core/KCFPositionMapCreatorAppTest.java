package com.amazon.kcfpositionmapcreator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextContainerApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the position map step as the converter does: a child JVM whose MOBI content dumper is named
 * by the mobi_content_dumper variable, here the dumper stand-in on this classpath.
 */
class KCFPositionMapCreatorAppTest {

    @TempDir
    Path dir;

    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

    /** A book of one section whose storyline holds the paragraphs. */
    private Path book(String... paragraphs) throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        SectionApi section = factory.getSection();
        StorylineApi storyline = factory.getStoryline();
        // as PageTemplateSerializer sets up the root page of a storyline container
        Page root = ((PageTemplateApi) section.getPageTemplates().get(0)).getRootPage();
        root.canAttach(values.getKey(KfxProperty.Type), values.createTypeValue(StyleEnums.ElementType2.Container, book));
        root.setSettings(storyline);
        book.getCurrentNode().appendSection(section);
        for (String text : paragraphs) {
            TextContainerApi paragraph = factory.getTextContainer(true);
            paragraph.appendText(text);
            storyline.addContainer(paragraph);
        }
        book.setFlag(true);
        return dir.resolve("book").resolve("book.kdf");
    }

    /** The MOBI the builder stand-in makes of an HTML page that starts on a new page. */
    private Path mobi(String body) throws Exception {
        Path html = dir.resolve("book.html");
        Files.write(html, ("<html><body><mbp:pagebreak/>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        standin.MobiBuilder.main(new String[] {html.toString()});
        return dir.resolve("book.mobi");
    }

    private Process run(Path yj, Path mobi, Path out) throws Exception {
        Path dumper = dir.resolve("MobiContentDumper");
        Files.write(dumper, ("#!/bin/sh\nexec '" + JAVA + "' -cp '" + System.getProperty("java.class.path")
                + "' standin.ContentDumper \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        dumper.toFile().setExecutable(true);
        ProcessBuilder child = new ProcessBuilder(JAVA, "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), KCFPositionMapCreatorApp.class.getName(),
                yj.toString(), out.toString(), "en", "--m7Content", mobi.toString(), out.resolve("book.pos7").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile());
        child.environment().put("mobi_content_dumper", dumper.toString());
        Process process = child.start();
        process.waitFor();
        return process;
    }

    @Test
    void mapsEachCharacterOfTheBookOntoTheMobi() throws Exception {
        Path out = dir.resolve("posmap");
        Process process = run(book("First paragraph.", "Second paragraph."),
                mobi("<p>First paragraph.</p><p>Second paragraph.</p>"), out);

        assertEquals(0, process.exitValue(), Files.readString(dir.resolve("log.txt")));
        JSONObject map = (JSONObject) JSONValue.parse(Files.readString(out.resolve("book.pos7")));
        JSONArray bindings = (JSONArray) ((JSONObject) map.get("metadata")).get("bindings");
        assertEquals("mobi7-byteoffset", ((JSONObject) bindings.get(1)).get("type"));
        // the start, the page break the root page's storyline makes, then one pair a run: the
        // root page takes position 0 and each character one more, the MOBI's paragraphs stand
        // apart by their tags
        assertEquals(JSONValue.parse("[[0,0],[0,12],[1,31],[17,54]]"), map.get("data"));
        assertTrue(new File(out.toFile(), KCFPositionMapCreatorApp.METRICS_FILE_NAME).isFile());
    }

    @Test
    void textTheMobiDoesNotHoldIsAMismatchThatIsReported() throws Exception {
        Path out = dir.resolve("posmap");
        Process process = run(book("First paragraph."), mobi("<p>Other words.</p>"), out);

        assertNotEquals(0, process.exitValue());
        assertTrue(Files.readString(dir.resolve("log.txt")).contains("CONTENT_MISMATCH"));
        assertTrue(Files.isRegularFile(out.resolve("PostConversionReport.ion")));
    }
}

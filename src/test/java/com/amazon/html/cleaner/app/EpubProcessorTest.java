/*
 * Calls EpubProcessor's processEpubOrZip through reflection on the shared two-chapter EPUB and
 * inspects the files left under tmp/extractedEpub. After the run the NCX must no longer contain
 * the label One, and the first chapter must contain the marker attribute the test searches for.
 */
package com.amazon.html.cleaner.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EpubProcessor's epub/zip processing, run directly on EpubProcessorAppTest's EPUB (two chapters and an NCX).
 */
class EpubProcessorTest {

    @TempDir
    Path dir;

    @Test
    void skippingTheTocStillCleansTheChapters() throws Exception {
        File tmp = dir.resolve("tmp").toFile();
        // The supported output formats are blank, so only a blank format passes the constructor.
        File epub = EpubProcessorAppTest.epub(dir);
        EpubProcessor processor = new EpubProcessor(epub.getPath(), dir.resolve("out").toString(), tmp.getPath(), "",
            Boolean.FALSE, Boolean.TRUE);
        // setAccessible lets the test call the method whatever its access level. Any exception it
        // throws arrives wrapped in InvocationTargetException.
        Method process = EpubProcessor.class.getDeclaredMethod("processEpubOrZip");
        process.setAccessible(true);
        process.invoke(processor);
        String ncx = new String(Files.readAllBytes(new File(tmp, "extractedEpub/toc.ncx").toPath()), StandardCharsets.UTF_8);
        String chapter = new String(Files.readAllBytes(new File(tmp, "extractedEpub/c1.xhtml").toPath()), StandardCharsets.UTF_8);
        assertFalse(ncx.contains("One"), ncx);
        assertTrue(chapter.contains("amzn-src-id"), chapter);
    }
}

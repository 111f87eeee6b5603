/*
 * Runs FontNameExtractor on sfnt files built by SfntFiles, checking the XML dump that main writes
 * beside the font and the PostScript name read back.
 */
package com.amazon.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontNameExtractorTest
{
    @TempDir
    Path dir;

    @Test
    void mainWritesTheNameTableAsXmlAndFindsThePostScriptName() throws Exception
    {
        // The array index serves as the name ID: 1 holds the family and 6 the PostScript name, the
        // rest stay null.
        final Path font = SfntFiles.write(dir.resolve("f.ttf"), 0x00010000,
            new String[] {null, "Test Family", null, null, null, null, "TestFont-Regular"}, "glyf", "name");

        FontNameExtractor.main(new String[] {font.toString()});

        // main writes its output to the font's path with .xml appended.
        final String xml = new String(Files.readAllBytes(dir.resolve("f.ttf.xml")), StandardCharsets.UTF_8);
        assertTrue(xml.startsWith("<xml><platform id=\"3\" spid=\"1\"><lang>1033</lang>"), xml);
        assertTrue(xml.contains("<name>Test Family</name>") && xml.endsWith("<name>TestFont-Regular</name></platform></xml>"), xml);
        assertEquals("TestFont-Regular", FontNameExtractor.getPostScriptName(font.toFile()));
    }

    @Test
    void onlySfntFilesWithANameTableGiveAName() throws Exception
    {
        final Path other = Files.write(dir.resolve("x.ttf"), "not a font at all".getBytes(StandardCharsets.US_ASCII));
        // Bytes that are no sfnt give the marker UNKNOWN_FORMAT, while an sfnt without a name
        // table gives empty text from both calls.
        assertEquals("UNKNOWN_FORMAT", FontNameExtractor.getPostScriptName(other.toFile()));

        final Path noName = SfntFiles.write(dir.resolve("n.otf"), 0x4F54544F, new String[0], "CFF ");
        assertEquals("", FontNameExtractor.getPostScriptName(noName.toFile()));
        assertEquals("", FontNameExtractor.dumpNameTableXml(noName.toString()));
    }
}

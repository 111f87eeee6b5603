/*
 * Builds each font in memory as an sfnt with two tables, an outline table and a name table, writes
 * it to the temporary directory and hands its path to CffSniffer or FontNameExtractor.
 */
package com.amazon.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CffSniffer and FontNameExtractor on minimal font files: an outline table and a name table. */
class FontFileToolsTest {

    @TempDir
    Path dir;

    /** An sfnt with the given outline table and a format 0 name table holding the PostScript name (id 6). */
    private File font(String outlineTag, String postScriptName) throws Exception {
        byte[] name = postScriptName.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream nameTable = new ByteArrayOutputStream();
        DataOutputStream n = new DataOutputStream(nameTable);
        // Name table header: format 0, one record, and strings starting at 18, after the 6-byte
        // header and the single 12-byte record.
        n.writeShort(0);
        n.writeShort(1);
        n.writeShort(6 + 12);
        // The record is platform 1, encoding 0, language 0, name ID 6, with the string at offset 0
        // of the string area.
        n.writeShort(1);
        n.writeShort(0);
        n.writeShort(0);
        n.writeShort(6);
        n.writeShort(name.length);
        n.writeShort(0);
        n.write(name);

        // Table data starts at 44: a 12-byte offset table plus two 16-byte table records.
        int nameOffset = 12 + 2 * 16;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt("CFF ".equals(outlineTag) ? 0x4F54544F : 0x00010000);
        // Two tables give searchRange 32 (largest power of two not above 2, times 16),
        // entrySelector 1 and rangeShift 2*16-32 = 0.
        out.writeShort(2);
        out.writeShort(32);
        out.writeShort(1);
        out.writeShort(0);
        out.writeBytes(outlineTag);
        // The outline table has a zero checksum and zero length and sits just past the name table,
        // so only its tag is present.
        out.writeInt(0);
        out.writeInt(nameOffset + nameTable.size());
        out.writeInt(0);
        out.writeBytes("name");
        out.writeInt(0);
        out.writeInt(nameOffset);
        out.writeInt(nameTable.size());
        out.write(nameTable.toByteArray());

        // The name comes from the trimmed tag, CFF.otf or glyf.otf, so two fonts with the same
        // outline tag in one test share a file.
        File fontFile = dir.resolve(outlineTag.trim() + ".otf").toFile();
        Files.write(fontFile.toPath(), file.toByteArray());
        return fontFile;
    }

    @Test
    void cffFontsAreToldFromTrueTypeFonts() throws Exception {
        assertTrue(CffSniffer.isCffFont(font("CFF ", "Sample-Regular").getPath()));
        assertFalse(CffSniffer.isCffFont(font("glyf", "Sample-Regular").getPath()));
        assertFalse(CffSniffer.isCffFont(dir.resolve("missing.otf").toString()));
    }

    @Test
    void postScriptNameIsReadFromTheNameTable() throws Exception {
        File fontFile = font("CFF ", "Sample-Bold");
        assertEquals("Sample-Bold", FontNameExtractor.getPostScriptName(fontFile));
        assertTrue(FontNameExtractor.dumpNameTableXml(fontFile.getPath()).contains("<name>Sample-Bold</name>"));
    }
}

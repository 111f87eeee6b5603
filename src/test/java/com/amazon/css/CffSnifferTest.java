/*
 * Writes tiny sfnt files and checks isCffFont: true for the CFF version tag with a CFF table and
 * no glyf table, false for a glyf font, for a file with both tables, and for a missing file, which
 * gives false rather than an error.
 */
package com.amazon.css;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CffSnifferTest
{
    @TempDir
    Path dir;

    @Test
    void onlyAFontWithCffOutlinesAndNoGlyfTableIsCff() throws Exception
    {
        final String[] names = {};
        assertTrue(CffSniffer.isCffFont(SfntFiles.write(dir.resolve("a.otf"), 0x4F54544F, names, "CFF ", "name").toString()));
        assertFalse(CffSniffer.isCffFont(SfntFiles.write(dir.resolve("b.ttf"), 0x00010000, names, "glyf", "name").toString()));
        assertFalse(CffSniffer.isCffFont(SfntFiles.write(dir.resolve("c.ttf"), 0x00010000, names, "CFF ", "glyf").toString()));
        assertFalse(CffSniffer.isCffFont(dir.resolve("missing.otf").toString()));
    }
}

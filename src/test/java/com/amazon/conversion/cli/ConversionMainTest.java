package com.amazon.conversion.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.yj.i.dump.DumpMain;
import com.amazon.yj.i.dump.TestBooks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the dual cover removal in its own JVM, as the converter runs its tools. */
class ConversionMainTest
{
    @TempDir
    Path dir;

    @Test
    void aBookWithoutACoverCopyIsWrittenUnchanged() throws Exception
    {
        final Path book = TestBooks.write(dir.resolve("in"), "First paragraph.", "Second paragraph.");
        final Path out = Files.createDirectories(dir.resolve("out")).resolve("book.kdf");
        final Path tmp = Files.createDirectories(dir.resolve("tmp"));

        final List<String> result = TestBooks.run(ConversionMain.class,
            "-input", book.toString(), "-output", out.toString(), "-tmpdir", tmp.toString());

        assertEquals("0", result.get(0), result.get(1));
        final Path dump = Files.createDirectories(dir.resolve("dump")).resolve("dump.txt");
        assertEquals("0", TestBooks.run(DumpMain.class, out.toString(), dump.toString()).get(0));
        assertTrue(new String(Files.readAllBytes(dump), StandardCharsets.UTF_8).replace("\r", "")
            .contains("First paragraph.\n                TEXT\n                    Second paragraph."));
    }

    @Test
    void aMissingMandatoryArgumentPrintsTheUsage() throws Exception
    {
        final List<String> result = TestBooks.run(ConversionMain.class, "-input", "book.kdf");

        assertEquals("1", result.get(0));
        assertTrue(result.get(1).contains("Usage: ConversionArgs"), result.get(1));
        assertTrue(result.get(1).contains("-tmpdir"), result.get(1));
    }
}

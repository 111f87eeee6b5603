package com.amazon.yj.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.yj.i.dump.DumpMain;
import com.amazon.yj.i.dump.TestBooks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerOptimiserAppTest
{
    @TempDir
    Path dir;

    @Test
    void theOptimisedBookLosesItsEmptyParagraph() throws Exception
    {
        final Path book = TestBooks.write(dir.resolve("in"), "Kept.", "");
        final Path out = Files.createDirectories(dir.resolve("out")).resolve("book.kdf");

        final List<String> result = TestBooks.run(ContainerOptimiserApp.class, book.toString(), out.toString());

        assertEquals("0", result.get(0), result.get(1));
        final Path dump = dir.resolve("dump.txt");
        assertEquals("0", TestBooks.run(DumpMain.class, out.toString(), dump.toString()).get(0));
        assertEquals("SECTION\n    PT\n        SL\n            CL\n                TEXT\n                    Kept.\n",
            new String(Files.readAllBytes(dump), StandardCharsets.UTF_8).replace("\r", ""));
    }
}

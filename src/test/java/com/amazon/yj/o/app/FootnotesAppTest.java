package com.amazon.yj.o.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.yj.i.dump.TestBooks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FootnotesAppTest
{
    @TempDir
    Path dir;

    @Test
    void aBookWithoutNotesGivesNoNotesFile() throws Exception
    {
        final Path book = TestBooks.write(dir, "A paragraph without notes.");

        final List<String> result = TestBooks.run(FootnotesApp.class, book.toString());

        assertEquals("0", result.get(0), result.get(1));
        assertFalse(Files.exists(book.resolveSibling("book.txt")), result.get(1));
    }

    @Test
    void anyOtherArgumentCountPrintsTheUsageAndExitsWithOne() throws Exception
    {
        final List<String> result = TestBooks.run(FootnotesApp.class);

        assertEquals("1", result.get(0));
        assertTrue(result.get(1).contains("Usage"), result.get(1));
    }
}

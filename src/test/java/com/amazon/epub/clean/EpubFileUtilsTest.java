/*
 * Checks that addToZip, given a folder path with no trailing separator and an empty prefix, adds
 * each nested file under a name relative to that folder. The zip is written to memory and read
 * back, and its entry names are sorted because only which names appear is under test, not their
 * order.
 */
package com.amazon.epub.clean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Zipping an extracted EPUB folder.
 */
class EpubFileUtilsTest {

    @TempDir
    Path dir;

    @Test
    void aFolderNamedWithoutATrailingSeparatorIsZippedWithItsNestedFiles() throws Exception {
        Path book = dir.resolve("extractedEpub");
        Files.createDirectories(book.resolve("OEBPS/images"));
        Files.write(book.resolve("mimetype"), "application/epub+zip".getBytes(StandardCharsets.UTF_8));
        Files.write(book.resolve("OEBPS/images/a.png"), new byte[] {1, 2});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            EpubFileUtils.addToZip("", book.toString(), zip, true);
        }
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Natural order puts "OEBPS/images/a.png" before "mimetype" because uppercase O sorts
        // before lowercase m. The exact two-name list also shows that no entries are made for the
        // folders themselves.
        names.sort(null);
        assertEquals(List.of("OEBPS/images/a.png", "mimetype"), names);
    }
}

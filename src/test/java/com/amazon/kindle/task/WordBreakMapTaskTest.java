/*
 * Writes a config file under a temporary root and initializes AppEnvironment from it. It then
 * writes a one-record MOBI, patches its header language, and checks that WordBreakMapTask runs on
 * it and returns RC_OK.
 */
package com.amazon.kindle.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.TaskOutput;
import com.g.a.mobi.FilePdbStore;
import com.g.a.mobi.PdbHeaders;

import config.loader.AppEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordBreakMapTaskTest {
    @TempDir
    Path dir;

    @AfterEach
    void reset() {
        // AppEnvironment is initialized through static calls, so its settings outlive the test
        // unless reset here.
        AppEnvironment.reset();
    }

    @Test
    void aJapaneseBookIsHandedToTheWordBreakTool() throws Exception {
        Path app = dir.resolve("brazil-config/app/YJConversion.cfg");
        Files.createDirectories(app.getParent());
        // The tool path is /bin/true, which exits with success and does nothing. The segmenter
        // library base is the temp directory itself, so the test needs no real tool or library.
        Files.write(app, ("*.*.path_kindletool = /bin/true;\n"
                + "*.*.path_word_segmenter_base_library = " + dir + ";\n").getBytes(StandardCharsets.UTF_8));
        // --root is the temp directory, so the config file written just above is the one that is
        // loaded.
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + dir});
        File book = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", "<html><body>x</body></html>");
        try (RandomAccessFile raf = new RandomAccessFile(book, "rw")) {
            // The start of the file is read so that PdbHeaders can take the offset of record 0
            // from it; the header patch below is placed relative to that offset.
            byte[] header = new byte[78 + 8];
            raf.readFully(header);
            // the language of the MOBI header: Japanese
            raf.seek(PdbHeaders.readRecordOffset(header, 0) + 0x5C);
            raf.writeInt(0x0411);
        }

        WordBreakMapTask task = new WordBreakMapTask("wb");
        task.setOutDir(dir.toString());
        assertEquals(ReturnCode.RC_OK, task.execute(book.getPath(), new TaskOutput()));
    }
}

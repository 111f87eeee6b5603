/*
 * Checks that FontSubsetter runs the font analyzer script from SCRIPTS on an EPUB and turns the
 * script's exit status into an ExitStatus value.
 */
package app.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontSubsetterTest {
    /** The folder of the font analyzer script; here its stand-in. */
    private static final File SCRIPTS = new File("stubs/EpubUtilities/bin");

    @Test
    void analyzeRunsTheScriptAndMapsItsExitStatus(@TempDir Path dir) throws Exception {
        File epub = dir.resolve("book.epub").toFile();
        // An EPUB is a zip, so an archive holding a single one-byte font under OEBPS/fonts is
        // enough input for the analyzer.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            zip.putNextEntry(new ZipEntry("OEBPS/fonts/a.ttf"));
            zip.write(1);
            zip.closeEntry();
        }
        FontSubsetter subsetter = new FontSubsetter(SCRIPTS, dir.toFile());
        List<String> removed = new ArrayList<>();
        assertEquals(FontSubsetter.ExitStatus.OK_NO_CHANGE,
                subsetter.analyze(epub, dir.resolve("out.epub").toFile(), true, removed));
        // No font was reported as removed in the list the call fills.
        assertTrue(removed.isEmpty());
        // Nothing was written at none.epub, and the failed run comes back as INTERNAL_ERROR rather
        // than as an exception.
        assertEquals(FontSubsetter.ExitStatus.INTERNAL_ERROR, subsetter.analyze(dir.resolve("none.epub").toFile()));
    }
}

/*
 * Parses argument lists with JCommander into a fresh ConversionOptions, then checks which of them
 * validateParameters() accepts and what paths it derives.
 */
package com.amazon.kfxconverter.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionOptionsParsingTest {

    /**
     * A new options object for each call, because JCommander fills its fields in place and a
     * shared one would carry values from one case into the next.
     */
    private static ConversionOptions parse(String... args) {
        ConversionOptions options = new ConversionOptions();
        new JCommander(options).parse(args);
        return options;
    }

    @Test
    void missingRequiredOrUnknownOptionsAreRejected() {
        // The first list lacks -libdir and the second has an unknown flag, so both fail during
        // parsing, before validation is ever reached.
        assertThrows(ParameterException.class, () -> parse("-input", "book.epub", "-tmpdir", "/tmp/t"));
        assertThrows(ParameterException.class, () -> parse("-tmpdir", "/t", "-libdir", "/l", "-nosuch"));
    }

    @Test
    void eachModeNeedsItsInputs(@TempDir Path dir) throws Exception {
        // Validation needs the input to exist on disk, so a real one-byte file is written rather
        // than passing a bare path.
        String book = Files.write(dir.resolve("book.epub"), new byte[1]).toString();
        ConversionOptions options = parse("-tmpdir", dir.toString(), "-libdir", "/l", "-input", book, "-outdir", "o");
        assertTrue(options.validateParameters());
        // The work folder is derived as tmpdir, separator, conv_tmp; for example tmpdir /x/t gives
        // /x/t/conv_tmp on Unix.
        assertEquals(dir + File.separator + "conv_tmp", options.convTmpDir);
        assertEquals(book, options.originalInputFile);

        assertFalse(parse("-tmpdir", "/t", "-libdir", "/l", "-input", dir.resolve("none.epub").toString(), "-outdir", "o")
                .validateParameters());
        // Location-map mode with -yj alone fails validation, while the next line shows that adding
        // -mobi makes it pass.
        assertFalse(parse("-tmpdir", "/t", "-libdir", "/l", "-locmap", "-yj", book).validateParameters());
        assertTrue(parse("-tmpdir", "/t", "-libdir", "/l", "-locmap", "-yj", book, "-mobi", book).validateParameters());
    }
}

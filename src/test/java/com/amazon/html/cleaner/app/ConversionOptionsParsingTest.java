/*
 * Checks that ArgumentParser fills ConversionOptions from command-line arguments and rejects
 * unknown options and options missing their value.
 */
package com.amazon.html.cleaner.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cli.args.ArgumentParser;
import org.junit.jupiter.api.Test;

class ConversionOptionsParsingTest {

    private static ConversionOptions parse(String... args) {
        ConversionOptions options = new ConversionOptions();
        new ArgumentParser(options).parse(args);
        return options;
    }

    @Test
    void epubProcessorOptionsAreParsed() {
        // --removeNCX is a bare flag that turns on by being present, while
        // --removeBrokenNCXEntries takes an explicit value.
        ConversionOptions options = parse("--output-format", "kfx", "--removeNCX", "--clientId", "KDP",
                "--languageCode", "fr", "--removeBrokenNCXEntries", "false");
        assertEquals("kfx", options.getOutputFormat());
        assertTrue(options.isRemoveNcx());
        assertFalse(options.isRemoveBrokenNcxEntries());
        // Options that are not given keep their defaults: false here, and null for the output
        // format below.
        assertFalse(options.isDisableJsoupHtmlCleaner());
        assertEquals("KDP", options.getClientId());
        assertEquals("fr", options.getLanguageCode());
        assertNull(parse().getOutputFormat());
    }

    @Test
    void unknownOptionsAndMissingValuesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> parse("--bogus", "x"));
        // --clientId as the last argument has no value to take.
        assertThrows(IllegalArgumentException.class, () -> parse("--clientId"));
    }
}

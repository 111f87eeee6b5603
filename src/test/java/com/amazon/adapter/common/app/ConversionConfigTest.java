/*
 * Writes a configuration file with a single profile block under a temporary root and initializes
 * AppEnvironment with that root. It then reads ConversionConfig for two profiles: one present in
 * the file and one absent from it.
 */
package com.amazon.adapter.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.loader.AppEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionConfigTest {
    @TempDir
    Path root;

    @AfterEach
    void reset() {
        // AppEnvironment keeps state for the whole process; resetting it after each test keeps one
        // test's initialization from reaching the next.
        AppEnvironment.reset();
    }

    @Test
    void aProfileIsReadFromTheConfigurationAndAMissingOneKeepsTheDefaults() throws Exception {
        Path app = root.resolve("brazil-config/app/YJConversion.cfg");
        Files.createDirectories(app.getParent());
        // Only two options are set. Any option not in the block keeps its default, as
        // isOptimizeImages shows below.
        Files.write(app, ("*.*.Reflowable-conversion-Ingestion = {\n"
                + "    Font-size-relativization = true;\n"
                + "    Fail-For-Non-Validated-Styles = false;\n"
                + "};\n").getBytes(StandardCharsets.UTF_8));
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});

        ConversionConfig reflowable = new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION);
        assertEquals(ConversionConfig.ConfigType.REFLOWABLE_INGESTION, reflowable.getConfigTypeValue());
        assertTrue(reflowable.isFontSizeRelativization());
        assertFalse(reflowable.isFailForNonValidatedStyles());
        // Not in the file, so this is the reflowable default.
        assertTrue(reflowable.isOptimizeImages());

        ConversionConfig fixed = new ConversionConfig(ConversionConfig.ConfigType.FIXED_LAYOUT_INGESTION);
        // For a profile absent from the file, getConfigTypeValue is null and defaults apply. These
        // defaults differ from the reflowable profile's: fail-for-non-validated-styles is true and
        // optimize-images false.
        assertNull(fixed.getConfigTypeValue());
        assertTrue(fixed.isFailForNonValidatedStyles());
        assertFalse(fixed.isOptimizeImages());
    }
}

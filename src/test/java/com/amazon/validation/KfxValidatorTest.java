package com.amazon.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the KFX validator as the converter runs its tools, a child process, on a book checked
 * against the SDL folder that ships with the program.
 */
class KfxValidatorTest {
    @TempDir
    Path dir;

    private static final String BOOK =
            "document_data::{ reading_orders: [ { reading_order_name: default, sections: [c0] } ] }\n"
            + "section::{ section_name: c0, page_templates: [ { type: text, story_name: s0 } ] }\n"
            + "storyline::{ story_name: s0, content_list: [ { type: text, content: \"Hello\" } ] }\n";

    private String run(int expectedExit, String... args) throws Exception {
        String sdl = Paths.get(KfxValidatorTest.class.getResource("/sdl").toURI()).toString();
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), KfxValidator.class.getName()));
        for (String arg : args) {
            command.add(arg.equals("SDL") ? sdl : arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("APOLLO_ENVIRONMENT_ROOT", sdl);
        Process validator = builder.start();
        String out = new String(validator.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exit = validator.waitFor();
        if (expectedExit == 0) {
            assertEquals(0, exit, out);
        } else {
            assertNotEquals(0, exit, out);
        }
        return out;
    }

    private String book(String text) throws Exception {
        return Files.write(dir.resolve("book.kfx"), text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void validBookPasses() throws Exception {
        String out = run(0, book(BOOK), "SDL");
        assertTrue(!out.contains("Exception"), out);
    }

    @Test
    void brokenBookReportsRuleSchemaAndOccurrenceFaults() throws Exception {
        String out = run(1, book(BOOK.replace("sections: [c0]", "sections: [c9]")
                .replace("section_name: c0", "section_name: \"c0\"")
                .replaceAll("storyline::.*\n", "")), "SDL");
        assertTrue(out.contains("sections c9 names no section"), out);
        assertTrue(out.contains("Section/fields.section_name/ion_data_type' violated, found 'string'"), out);
        assertTrue(out.contains("MinOccurs violation for type storyline expected 1 found 0"), out);
    }

    @Test
    void missingArgumentsGiveTheUsage() throws Exception {
        assertTrue(run(1).contains("Usage kfx_file <optional - input_sdl_dir>"));
    }
}

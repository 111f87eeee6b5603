/*
 * Writes a book and a baseline into a temporary directory and runs FeatureChecker's main on their
 * paths, together with a report path. Each test then inspects the child's output and the report it
 * leaves behind. The second test removes the storyline entry from BOOK with a regex to produce a
 * book that fails validation.
 */
package com.amazon.E.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the feature checker in its own JVM, as a tool is run, on a book checked against the SDL folder
 * that ships with the program.
 */
class FeatureCheckerTest {
    @TempDir
    Path dir;

    /**
     * Three top-level values chained by name: the reading order lists section c0, whose page
     * template names story s0, which the storyline entry defines. Removing the storyline leaves s0
     * referenced with nothing defining it.
     */
    private static final String BOOK =
            "document_data::{ reading_orders: [ { reading_order_name: default, sections: [c0] } ] }\n"
            + "section::{ section_name: c0, page_templates: [ { type: text, story_name: s0 } ] }\n"
            + "storyline::{ story_name: s0, content_list: [ { type: text, content: \"Hello\" } ] }\n";

    private String run(String book, String baseline) throws Exception {
        // The sdl folder is found through the test class path. Paths.get on the resource URI works
        // only while it is a plain directory, not an entry inside a jar.
        String sdl = Paths.get(FeatureCheckerTest.class.getResource("/sdl").toURI()).toString();
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), FeatureChecker.class.getName(),
                Files.write(dir.resolve("book.kfx"), book.getBytes(StandardCharsets.UTF_8)).toString(),
                Files.write(dir.resolve("baseline.ion"), baseline.getBytes(StandardCharsets.UTF_8)).toString(),
                dir.resolve("report.ion").toString()));
        // The child locates the schema folder through this environment variable.
        builder.environment().put("APOLLO_ENVIRONMENT_ROOT", sdl);
        Process checker = builder.redirectErrorStream(true).start();
        String out = new String(checker.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is not checked; the tests judge only by the output text and by whether
        // report.ion exists.
        checker.waitFor();
        return out;
    }

    @Test
    void writesTheReportWithTheBaselineList() throws Exception {
        String out = run(BOOK, "{ supported_features: [ 'Table@1.0' ] }");

        assertTrue(Files.exists(dir.resolve("report.ion")), out);
        // For this book the incompatibility list is empty, and the baseline's supported features
        // are copied into baseline_feature_list.
        assertEquals("{incompatibility_list:[],baseline_feature_list:['Table@1.0']}",
                new String(Files.readAllBytes(dir.resolve("report.ion")), StandardCharsets.UTF_8).trim());
    }

    @Test
    void anInvalidBookWritesNoReport() throws Exception {
        // The pattern matches the storyline line together with its newline, so the other two lines
        // stay intact.
        String out = run(BOOK.replaceAll("storyline::.*\n", ""), "{ supported_features: [] }");

        assertTrue(out.contains("ValidationException"), out);
        assertFalse(Files.exists(dir.resolve("report.ion")), out);
    }
}

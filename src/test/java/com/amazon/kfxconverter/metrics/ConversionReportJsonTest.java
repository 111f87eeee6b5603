/*
 * Round-trips a ConversionReport. It is built from an output path, a source file, a language and a
 * format, given one count and one step result, written out, and then read back as JSON through the
 * key strings that MetricKey and ConversionStep supply.
 */
package com.amazon.kfxconverter.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionReportJsonTest {

    @Test
    void reportIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        File source = dir.resolve("book.epub").toFile();
        // 123 zero bytes, so the recorded input size can be checked as 123.
        Files.write(source.toPath(), new byte[123]);
        File out = dir.resolve("report.json").toFile();
        ConversionReport report = new ConversionReport(out.getPath(), source.getPath(), "fr", "epub");
        report.putCount(MetricKey.COUNT_METRICS, "7");
        // Takes whichever step ConversionStep lists first, so the test does not depend on any
        // step's name.
        StepResult step = new StepResult(ConversionStep.values()[0]);
        step.setDuration(250);
        JSONArray errors = new JSONArray();
        errors.put("E1");
        // The step's report array is read back as that step's FAILURES entry, keyed by the step's
        // value.
        step.setReport(errors);
        report.recordStep(step);
        report.writeReport();

        JSONObject metrics = new JSONObject(FileUtils.readFileToString(out, StandardCharsets.UTF_8)).getJSONObject(MetricKey.CONVERSION_METRICS.getValue());
        String stepName = ConversionStep.values()[0].getValue();
        assertEquals("7", metrics.getJSONObject(MetricKey.COUNT_METRICS.getValue()).getString(MetricKey.COUNT_METRICS.getValue()));
        // The 250 set as the step's duration comes back as its latency under the same step key.
        assertEquals(250, metrics.getJSONObject(MetricKey.LATENCIES.getValue()).getLong(stepName));
        assertEquals("E1", metrics.getJSONObject(MetricKey.FAILURES.getValue()).getJSONArray(stepName).getString(0));
        assertEquals(123, metrics.getJSONObject(MetricKey.FILE_METRICS.getValue()).getLong(MetricKey.INPUT_FILE_SIZE.getValue()));
        // The language passed as "fr" must be stored as "3", not as the text given to the
        // constructor.
        assertEquals("3", metrics.getJSONObject(MetricKey.FILE_METRICS.getValue()).getString(MetricKey.LANGUAGE.getValue()));
    }
}

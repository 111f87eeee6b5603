package com.amazon.kfxconverter.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.h.f;
import org.h.j;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionReportJsonTest {

    @Test
    void reportIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        File source = dir.resolve("book.epub").toFile();
        Files.write(source.toPath(), new byte[123]);
        File out = dir.resolve("report.json").toFile();
        ConversionReport report = new ConversionReport(out.getPath(), source.getPath(), "fr", "epub");
        report.putCount(MetricKey.COUNT_METRICS, "7");
        StepResult step = new StepResult(ConversionStep.values()[0]);
        step.setDuration(250);
        f errors = new f();
        errors.a("E1");
        step.setReport(errors);
        report.recordStep(step);
        report.writeReport();

        j metrics = new j(FileUtils.readFileToString(out, StandardCharsets.UTF_8)).j(MetricKey.CONVERSION_METRICS.getValue());
        String stepName = ConversionStep.values()[0].getValue();
        assertEquals("7", metrics.j(MetricKey.COUNT_METRICS.getValue()).l(MetricKey.COUNT_METRICS.getValue()));
        assertEquals(250, metrics.j(MetricKey.LATENCIES.getValue()).k(stepName));
        assertEquals("E1", metrics.j(MetricKey.FAILURES.getValue()).i(stepName).l(0));
        assertEquals(123, metrics.j(MetricKey.FILE_METRICS.getValue()).k(MetricKey.INPUT_FILE_SIZE.getValue()));
        assertEquals("3", metrics.j(MetricKey.FILE_METRICS.getValue()).l(MetricKey.LANGUAGE.getValue()));
    }
}

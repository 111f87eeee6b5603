/*
 * Runs once all tasks have finished. It walks the tasks in list order, copying each step's result
 * into the report and picking out the MOBI, YJ and last-step results, then writes the report
 * before starting the metrics collector, which reads that written report and the steps' message
 * files. List order matters because the KDF path comes from a YJ step seen earlier or in the same
 * pass.
 */
package com.amazon.kfxconverter.app;

import com.amazon.kfxconverter.log.ConversionLogWriter;
import com.amazon.kfxconverter.metrics.ConversionReport;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.metrics.StepResult;
import com.amazon.kfxconverter.process.MetricCollectorProcess;
import com.amazon.kfxconverter.process.tasks.ProcessTask;
import com.amazon.kfxconverter.requests.ConversionContext;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * Ends a conversion: records the steps in the report, writes it, and has the metrics collector
 * merge the steps' error messages into it.
 */
public class ConversionRunner {

    private final List<ProcessTask> tasks;
    private final ConversionReport report;
    private final ConversionOptions options;
    private final ConversionStep lastStep;

    public ConversionRunner(List<ProcessTask> tasks, ConversionReport report, ConversionOptions options) {
        // With a null lastStep, the KDF status and path are set only for a task whose step is
        // null.
        this(tasks, report, options, null);
    }

    /**
     * @param lastStep the last step of the YJ chain; its status is the status of the KDF, null
     *                 when no YJ book is made
     */
    public ConversionRunner(List<ProcessTask> tasks, ConversionReport report, ConversionOptions options,
            ConversionStep lastStep) {
        this.tasks = tasks;
        this.report = report;
        this.options = options;
        this.lastStep = lastStep;
    }

    public void runPostProcessing() throws Exception {
        String yjBookDir = null;
        for (ProcessTask task : tasks) {
            StepResult stats = task.getStats();
            report.recordStep(stats);
            boolean succeeded = stats.getStatus() == ConversionStatus.SUCCESS;
            if (stats.getStep() == ConversionStep.CREATEMOBI) {
                report.setMobiStatus(stats.getStatus());
                // The builder's log name is recorded even when the MOBI step failed, while the
                // MOBI path is recorded only on success.
                if (task.getResult() != null) {
                    report.setKindlegenLogPath(task.getResult().getName());
                }
                if (succeeded) {
                    report.setMasterMobiPath(stats.getPath());
                }
            } else if (stats.getStep() == ConversionStep.CREATEYJ && succeeded) {
                // Keeps the book's parent folder: a path ending in yj/book/book.kdf gives the
                // folder ending in yj/book, which becomes the KDF path below.
                yjBookDir = new File(stats.getPath()).getParent();
                report.setYjPath(stats.getCanonicalPath());
            }
            // Checked after the branches above, so when lastStep is CREATEYJ the folder is already
            // set in the same pass; if the YJ step failed or came later, the KDF path is set to
            // null.
            if (stats.getStep() == lastStep) {
                report.setKdfStatus(stats.getStatus());
                if (succeeded) {
                    report.setKdfPath(yjBookDir);
                }
            }
        }
        // Must come before the collector, which merges errors into the file at
        // report.getOutputPath().
        report.writeReport();

        ConversionLogWriter messages = new ConversionLogWriter(options.libDir, options.tmpDir, options.outDir);
        AppUtils.addProcessResults(messages, tasks);
        ConversionContext context = new ConversionContext(options.libDir, options.convTmpDir,
                report.getOutputPath(), messages.getMessageIonFilePaths(), report.isSucceeded());
        new MetricCollectorProcess(context).run(options.debug, options.logger);
    }
}

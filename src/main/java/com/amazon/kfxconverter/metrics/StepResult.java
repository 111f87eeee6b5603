/*
 * Holds the outcome of one pipeline step: which step it was, how long it took, its failure report
 * and its status, plus an optional message, description, result code and output paths.
 * ConversionReport.recordStep reads the step, duration, report and status and files them under the
 * step's code. A new result starts as NOT_RUN with zero duration and no report. If recorded
 * unchanged, it shows status "3", a latency of 0 and no failure entry.
 */
package com.amazon.kfxconverter.metrics;

import org.json.JSONArray;

import com.amazon.kfxconverter.results.ResultBase;

public class StepResult {
    /**
     * Fixed at construction, so the code that a result is recorded under cannot change.
     */
    private final ConversionStep step;
    private long duration;
    /**
     * When this is left null, recordStep's put removes the step's key from the failures object
     * instead of storing a null entry.
     */
    private JSONArray report;
    // partial success -> 2
    // failure -> 0
    // success -> 1
    private ConversionStatus status;
    private String message;

    private String description;
    private ResultBase resultCode;
    // optional output path
    private String path;

    // optional path of the unmodified YJ copy kept for preview
    private String canonicalPath;

    public StepResult(ConversionStep step) {
        this.step = step;
        this.duration = 0;
        this.report = null;
        this.status = ConversionStatus.NOT_RUN;
        this.message = null;
        this.description = null;
        this.resultCode = null;
        // canonicalPath is not assigned here and keeps Java's default of null.
        this.path = null;
    }

    public void setResultCode(ResultBase resultCode) {
        this.resultCode = resultCode;
    }

    public ResultBase getResultCode() {
        return resultCode;
    }

    public ConversionStep getStep() {
        return step;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public JSONArray getReport() {
        return report;
    }

    public void setReport(JSONArray report) {
        this.report = report;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(ConversionStatus success) {
        this.status = success;
    }

    public ConversionStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public void setCanonicalPath(String canonicalPath) {
        this.canonicalPath = canonicalPath;
    }
}

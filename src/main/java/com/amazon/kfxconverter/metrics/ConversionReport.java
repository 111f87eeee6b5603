/*
 * Collects the metrics of one conversion run and writes them as a JSON file at outputPath. Steps
 * are filed through recordStep, which fills the latencies and failures objects and the step-status
 * map. Callers also set output paths, sizes, count metrics, and the mobi, KDF and overall outcome.
 * writeReport nests everything under the CONV_MET key, adds the ET status block and overwrites the
 * file. writeLocationReport writes a smaller report to the same file, holding only process
 * statuses, latencies and the location file path. Keys come from MetricKey values, and status
 * strings come from ConversionStatus codes.
 */
package com.amazon.kfxconverter.metrics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.amazon.kfxconverter.types.FileType;
import com.amazon.kfxconverter.util.AppUtils;

public class ConversionReport {

    private final String outputPath;
    private final String sourcePath;
    private final String languageCode;
    private final String fileTypeCode;
    private long imageSize;
    private long textSize;

    /**
     * Maps a step code to its duration. It is filled both by addLatency (string values) and by
     * recordStep (long values), so a later call for the same code replaces the earlier one.
     */
    private final JSONObject latencies;
    /**
     * Maps a step code to that step's report array, and only recordStep fills it.
     */
    private final JSONObject failures;
    private JSONObject enhancements;
    private final List<String> kprErrors;
    /**
     * setCountMetrics replaces this map with the caller's own instance, so later putCount calls
     * write into that same map.
     */
    private HashMap<MetricKey, String> countMetrics;
    // keep track of each step in the conversion execution
    private final HashMap<ConversionStep, ConversionStatus> stepStatuses;

    // path to the produced files
    private String unusedPath;
    /**
     * These paths are set by callers. writeReport writes the master mobi, KDF, YJ and kindlegen
     * log paths, and addConversionStatus reads csvPath and kindlegenLogPath.
     */
    private String masterMobiPath;
    private String kdfPath;
    private String kindlegenLogPath;
    private String csvPath;
    private String etlFallbackPath;
    private String locationFilePath;

    private String yjPath;
    private JSONObject wordConversionMetrics;

    private ConversionStatus mobiStatus;
    private ConversionStatus kdfStatus;
    /**
     * Overall outcome set by the caller; it decides the SC value and whether addConversionStatus
     * writes anything beyond SC.
     */
    private boolean succeeded;
    private JSONObject unusedStatusPath;

    public ConversionReport(String outputPath, String sourcePath, String languageCode, String fileTypeCode) {
        this.outputPath = outputPath;
        this.latencies = new JSONObject();
        this.failures = new JSONObject();
        this.enhancements = new JSONObject();
        this.unusedStatusPath = new JSONObject();
        this.countMetrics = new HashMap<>();
        this.stepStatuses = new HashMap<>();
        this.kdfStatus = ConversionStatus.FAILED; // a failed KDF by default
        this.mobiStatus = ConversionStatus.NOT_RUN;
        this.kprErrors = new ArrayList<>();
        this.sourcePath = sourcePath;
        // Stored as the numeric LanguageCode code, so "fr" becomes "3". The lookup is an exact
        // match and returns null for an unknown value, so getCode would then throw
        // NullPointerException out of the constructor.
        this.languageCode = LanguageCode.getLocaleFromString(languageCode).getCode();
        this.fileTypeCode = FileType.getFileTypeFromValue(fileTypeCode).getCode();
        this.imageSize = 0;
        this.textSize = 0;
        this.succeeded = false;
    }

    public FileType getFileType() {
        return FileType.getFileTypeFromValue(this.fileTypeCode);
    }

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(long _imageSize) {
        this.imageSize = _imageSize;
    }

    public long getTextSize() {
        return textSize;
    }

    public void setTextSize(long _textSize) {
        this.textSize = _textSize;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public JSONObject getEnhancements() {
        return enhancements;
    }

    public void setEnhancements(JSONObject enhancements) {
        this.enhancements = enhancements;
    }

    /**
     * Returns the live list that is written under KPR_ERRORS. There is no add method, so entries
     * get into the report by mutating this list before writeReport runs.
     */
    public List<String> getKprErrors() {
        return kprErrors;
    }

    public String getKdfPath() {
        return kdfPath;
    }

    public void setKdfPath(String kdfPath) {
        this.kdfPath = kdfPath;
    }

    /**
     * Stores the duration as a string, unlike the long durations stored by recordStep.
     */
    public void addLatency(String stepValue, String duration) throws JSONException {
        latencies.put(stepValue, duration);
    }

    public void setCountMetrics(HashMap<MetricKey, String> countMetrics) {
        this.countMetrics = countMetrics;
    }

    public void putCount(MetricKey metricKey, String metricValue) {
        countMetrics.put(metricKey, metricValue);
    }

    public HashMap<MetricKey, String> getCountMetrics() {
        return this.countMetrics;
    }

    public ConversionStatus getMobiStatus() {
        return mobiStatus;
    }

    public void setMobiStatus(ConversionStatus mobiStatus) {
        this.mobiStatus = mobiStatus;
    }

    public ConversionStatus getKdfStatus() {
        return kdfStatus;
    }

    public void setKdfStatus(ConversionStatus kdfStatus) {
        this.kdfStatus = kdfStatus;
    }

    public void setSucceeded(boolean succeeded) { this.succeeded = succeeded; }

    public boolean isSucceeded() { return succeeded; }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Builds the full report and overwrites outputPath with it. If building the JSON throws,
     * nothing is written and the caller is not told.
     */
    public void writeReport() {

        try {
            JSONObject report = new JSONObject();

            JSONObject conversionMetrics = new JSONObject();

            JSONObject countMetricsCount = new JSONObject();
            for (MetricKey metricKey : getCountMetrics().keySet()) {
                countMetricsCount.put(metricKey.getValue(), getCountMetrics().get(metricKey));
            }

            conversionMetrics.put(MetricKey.COUNT_METRICS.getValue(), countMetricsCount);

            // save paths to files
            String mobiPath = getMasterMobiPath();
            // A missing path is written as the string "null" so the key stays in the report,
            // because org.json's put with a null value removes the key instead.
            conversionMetrics.put(MetricKey.PATH_TO_MASTERMOBI.getValue(), mobiPath == null ? "null" : mobiPath);
            String kdfPath = getKdfPath();
            conversionMetrics.put(MetricKey.PATH_TO_KDF.getValue(), kdfPath == null ? "null" : kdfPath);
            String yjPath = getYjPath();
            conversionMetrics.put(MetricKey.PATH_TO_CANONICAL_YJ.getValue(), yjPath == null ? "null" : yjPath);

            conversionMetrics.put(MetricKey.PROCESS_STATUS.getValue(), buildStepStatuses());
            conversionMetrics.put(MetricKey.FILE_METRICS.getValue(), buildFileMetrics());
            String kindlegenLogPath = getKindlegenLogPath();
            conversionMetrics.put(MetricKey.PATH_TO_KINDLEGEN_LOG.getValue(), kindlegenLogPath == null ? "null" : kindlegenLogPath);

            // save metrics produced by the conversion steps
            conversionMetrics.put(MetricKey.MOBI_CONVERSION_STATUS.getValue(), getMobiStatus().getValue());
            conversionMetrics.put(MetricKey.KDF_CONVERSION_STATUS.getValue(), getKdfStatus().getValue());
            conversionMetrics.put(MetricKey.FAILURES.getValue(), failures);
            conversionMetrics.put(MetricKey.LATENCIES.getValue(), latencies);
            conversionMetrics.put(MetricKey.ENAHNCEMENTS.getValue(), getEnhancements());
            conversionMetrics.putOpt(MetricKey.KPR_ERRORS.getValue(), getKprErrors());
            // When no word conversion metrics were set, the value is null and put removes the key,
            // so WC is absent from the report rather than present as null.
            conversionMetrics.put(MetricKey.WORD_CONVERSION_METRICS.getValue(), getWordConversionMetrics());

            // report holds a reference to conversionMetrics, so the ET block that
            // addConversionStatus adds below still ends up in the written JSON.
            report.put(MetricKey.CONVERSION_METRICS.getValue(), conversionMetrics);

            // save report to the disk
            addConversionStatus(conversionMetrics);
            // Overwrites rather than appends, so this replaces any report written earlier,
            // including one from writeLocationReport.
            FileUtils.writeStringToFile(new File(this.outputPath), report.toString(), "UTF-8");
        } catch (Exception e) {
            // ignore: failures while writing the report are swallowed
        }

    }
    
    /**
     * Maps each recorded step code to its status code; for example, CREATEMOBI with SUCCESS gives
     * "CM": "1". Key order is not fixed, because both the HashMap and the JSONObject are
     * unordered.
     */
    private JSONObject buildStepStatuses() throws JSONException {
        JSONObject conversionStatusesJson = new JSONObject();

        // append step statuses
        for (ConversionStep step : stepStatuses.keySet()) {
            String status = getStepStatus(step).getValue();
            conversionStatusesJson.put(step.getValue(), status);
        }

        return conversionStatusesJson;

    }

    /**
     * Writes a reduced report to the same outputPath and overwrites it. The location file path is
     * added only when one was set.
     */
    public void writeLocationReport() {

        try {
            JSONObject report = new JSONObject();

            JSONObject conversionMetrics = new JSONObject();

            JSONObject countMetricsCount = new JSONObject();

            conversionMetrics.put(MetricKey.PROCESS_STATUS.getValue(), buildStepStatuses());
            conversionMetrics.put(MetricKey.LATENCIES.getValue(), latencies);
            if (this.locationFilePath != null) {
                conversionMetrics.put(MetricKey.PATH_TO_lOCATION_FILE.getValue(), this.locationFilePath);
            }
            report.put(MetricKey.CONVERSION_METRICS.getValue(), conversionMetrics);

            // save report to the disk
            FileUtils.writeStringToFile(new File(this.outputPath), report.toString(), "UTF-8");
        } catch (Exception e) {
            // ignore: failures while writing the location report are swallowed
        }

    }

    /**
     * Adds the ET status block to the given report.
     * SC: 0 when the conversion did not succeed, 1 without a KDF path, 2 with a KDF path
     * ISF: 0 when the mobi conversion did not succeed
     * CSVS: 1 when the CSV was generated, 0 otherwise
     */
    private void addConversionStatus(JSONObject report) throws JSONException {
        JSONObject conversionStatus = new JSONObject();
        if (!succeeded) {
            conversionStatus.put(MetricKey.SC.getValue(), "0");
        } else if (kdfPath == null) {
            conversionStatus.put(MetricKey.SC.getValue(), "1");
        } else {
            conversionStatus.put(MetricKey.SC.getValue(), "2");
        }

        // On failure only SC is written, so ISF, CSVS and ETL are absent from ET.
        if (!succeeded) {
            report.put(MetricKey.ET.getValue(), conversionStatus);
            return;
        }

        // ISF is only ever written as "0"; a successful mobi conversion leaves the key out.
        if (mobiStatus != ConversionStatus.SUCCESS) {
            conversionStatus.put(MetricKey.ISF.getValue(), "0");
        }

        // A CSV counts as generated only when its path is non-blank and the file exists on disk at
        // the time the report is built.
        boolean ifCsvGenerated = !StringUtils.isBlank(csvPath) && new File(csvPath).exists();
        String csvStatus = ifCsvGenerated ? "1" : "0";
        conversionStatus.put(MetricKey.CSVS.getValue(), csvStatus);

        // ETL points to the CSV when it exists and otherwise falls back to the kindlegen log; if
        // that is null too, put drops the key. Example: succeeded, kdfPath set, mobiStatus FAILED
        // and csvPath unset give SC "2", ISF "0", CSVS "0", and ETL equal to the kindlegen log
        // path.
        String etlLogMessagePath = ifCsvGenerated ? csvPath : kindlegenLogPath;
        conversionStatus.put(MetricKey.ETL.getValue(), etlLogMessagePath);

        report.put(MetricKey.ET.getValue(), conversionStatus);
    }

    /**
     * A later call for the same step replaces its status.
     */
    public void setStepStatuses(ConversionStep step, ConversionStatus conversionStatus) {
        this.stepStatuses.put(step, conversionStatus);
    }

    /**
     * Returns null for a step that was never recorded.
     */
    public ConversionStatus getStepStatus(ConversionStep step) {
        return stepStatuses.get(step);
    }

    public void setCsvPath(String csvPath) {
        this.csvPath = csvPath;
    }

    public String getCsvPath() {
        return csvPath;
    }

    public void setMasterMobiPath(String masterMobiPath) {
        this.masterMobiPath = masterMobiPath;
    }

    public String getMasterMobiPath() {
        return masterMobiPath;
    }

    public void setUnusedPath(String epub3Path) {
        this.unusedPath = epub3Path;
    }

    public String getUnusedPath() {
        return unusedPath;
    }

    public void setYjPath(String canonicalYJPath) {
        this.yjPath = canonicalYJPath;
    }

    public String getYjPath() {
        return yjPath;
    }

    public void setEtlFallbackPath(String etlFallbackPath) {
        this.etlFallbackPath = etlFallbackPath;
    }

    public String getEtlFallbackPath() {
        return etlFallbackPath;
    }

    public void setLocationFilePath(String locationFilePath) {
        this.locationFilePath = locationFilePath;
    }

    public String getLocationFilePath() {
        return locationFilePath;
    }

    public void setKindlegenLogPath(String kindlegenLogPath) {
        this.kindlegenLogPath = kindlegenLogPath;
    }

    public String getKindlegenLogPath() {
        return kindlegenLogPath;
    }

    public JSONObject getWordConversionMetrics() {
        return wordConversionMetrics;
    }

    public void setWordConversionMetrics(JSONObject wordConversionMetrics) {
        this.wordConversionMetrics = wordConversionMetrics;
    }

    /**
     * Records the latency, failure report and status of a finished step
     */
    public void recordStep(StepResult stepResult) throws JSONException {
        // store the latency of the step execution
        latencies.put(stepResult.getStep().getValue(), stepResult.getDuration());

        // append the failure report of the step
        failures.put(stepResult.getStep().getValue(), stepResult.getReport());

        // append step status
        setStepStatuses(stepResult.getStep(), stepResult.getStatus());

    }


    /**
     * Builds the FMET object of sizes, language and file type; the file and directory sizes come
     * from AppUtils.
     */
    private JSONObject buildFileMetrics() throws JSONException {
        JSONObject fileMetrics = new JSONObject();

        fileMetrics.put(MetricKey.INPUT_FILE_SIZE.getValue(), AppUtils.fileSize(sourcePath));
        fileMetrics.put(MetricKey.OUTPUT_MOBI_FILE_SIZE.getValue(), AppUtils.fileSize(masterMobiPath));
        long yjFileSize = 0;
        // The YJ size is the directory size of kdfPath. It is measured only when AppUtils.fileSize
        // reports a non-zero size for that path; otherwise it stays 0.
        if (AppUtils.fileSize(kdfPath) != 0) {
            yjFileSize = AppUtils.directorySize(new File(kdfPath));
        }
        // Text and image sizes are written together when either one is positive. For example,
        // textSize 500 and imageSize 0 write inT 500 and inI 0; when both are 0, neither key
        // appears.
        if (textSize > 0 || imageSize > 0) {
            fileMetrics.put(MetricKey.INPUT_TEXT_SIZE.getValue(), this.textSize);
            fileMetrics.put(MetricKey.INPUT_IMAGE_SIZE.getValue(), this.imageSize);
        }
        fileMetrics.put(MetricKey.OUTPUT_YJ_FILE_SIZE.getValue(), yjFileSize);
        // Both values are the numeric codes computed in the constructor, not the strings passed
        // in.
        fileMetrics.put(MetricKey.LANGUAGE.getValue(), languageCode);
        fileMetrics.put(MetricKey.INPUT_FILE_TYPE.getValue(), fileTypeCode);

        return fileMetrics;
    }

}

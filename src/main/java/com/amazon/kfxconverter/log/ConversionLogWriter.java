package com.amazon.kfxconverter.log;

import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.results.ResultBase;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the message files of the steps and has them written as the conversion log CSV by the
 * message converter tool.
 */
public class ConversionLogWriter extends ToolEnvironment {

    private final String tmpDir;
    /**
     * Keeps the order results were added in; a second result for the same step replaces the first.
     */
    private final Map<ConversionStep, String> messageIonFilePaths = new LinkedHashMap<>();
    private String csvPath;

    public ConversionLogWriter(String installDir, String tmpDir, String outDir) {
        super(installDir);
        this.tmpDir = tmpDir;
    }

    /**
     * Sets the CSV file the log is written to.
     */
    public void writeLog(String csvPath) {
        // Only stores the path; getOutputPath stays null until this is called.
        this.csvPath = csvPath;
    }

    /**
     * Records the message file of a step's result; results without one are skipped.
     */
    public void addResult(ConversionStep step, ResultBase result) {
        // A result without a report path adds nothing, so the tool's input lists only steps that
        // produced messages.
        if (result != null && result.getReportPath() != null) {
            messageIonFilePaths.put(step, result.getReportPath());
        }
    }

    public Map<ConversionStep, String> getMessageIonFilePaths() {
        return messageIonFilePaths;
    }

    public String getLogDir() {
        return tmpDir;
    }

    /**
     * Writes the tool's input, the message files by step, and returns its path.
     */
    public String getInputPath() throws IOException, JSONException {
        JSONObject paths = new JSONObject();
        for (Map.Entry<ConversionStep, String> entry : messageIonFilePaths.entrySet()) {
            paths.put(entry.getKey().getValue(), entry.getValue());
        }
        JSONObject input = new JSONObject();
        input.put("messageIonFilePaths", paths);
        String inputPath = AppUtils.createFile(tmpDir, "conversionLogInput.json");
        // Written as UTF-8 explicitly, not in the platform encoding.
        FileUtils.writeStringToFile(new File(inputPath), input.toString(), "UTF-8");
        return inputPath;
    }

    public String getOutputPath() {
        return csvPath;
    }

    @Override
    public String getMainClass() {
        return "com.amazon.publisher.messaging.csv.MessageIONToCSVConverterApp";
    }
}

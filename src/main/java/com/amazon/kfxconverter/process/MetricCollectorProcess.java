/*
 * Runs a JVM metrics tool with two arguments: a JSON file written during buildCommand, then the
 * context's output path. The JSON holds the context's per-step message Ion paths and its stamp
 * metrics. The file metricInputJson.json lands in the log folder next to log_metriccollector.txt.
 * The SimpleResult is created in the constructor and returned regardless of the run.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.requests.ConversionContext;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.results.SimpleResult;
import com.amazon.kfxconverter.util.AppUtils;

public class MetricCollectorProcess extends BaseProcess{

    private SimpleResult metricsCollector;

    public MetricCollectorProcess(ConversionContext ctx) {
        super(ctx);
        this.logPath = AppUtils.createFile(ctx.getLogDir(), "log_metriccollector.txt");
        this.metricsCollector = new SimpleResult(logPath);
    }

    @Override
    protected void prepare() {
        String classPath = AppUtils.joinClasspath(System.getenv("Path"), ((ConversionContext) input).getLibDir());
        this.environment = new HashMap<String,String>();
        environment.put("Path", classPath);
    }

    @Override
    protected void buildCommand() throws Exception {
        JavaCommand cmd = AppUtils.createJvmRunner(
            ((ConversionContext) input).getToolRoot(), ((ConversionContext) input).getJvmOptions(),
            ((ConversionContext) input).getMainClass(), ((ConversionContext) input).getLibDir() + File.separator);
        // The file is written before the command is stored, so a write failure propagates out of
        // buildCommand and leaves no command set.
        String metricInputFilePath = writeMetricInputFile();
        cmd.addArgument(metricInputFilePath);
        cmd.addArgument(((ConversionContext) input).getOutputPath());
        this.command = cmd;
    }

    /**
     * Produces {"messageIonFilePaths": {stepValue: path, ...}, "stampETMetrics": ...} and returns
     * the file's path, e.g. a single step whose value is "x" mapped to "p" yields
     * {"messageIonFilePaths":{"x":"p"}, ...}.
     */
    private String writeMetricInputFile() throws Exception {
        org.json.JSONObject metricIonObj = new org.json.JSONObject();
        org.json.JSONObject messageIonFilePaths = new org.json.JSONObject();

        for (Map.Entry entry : ((ConversionContext) input).getMessageIonFilePaths().entrySet() ) {
            // Each key must be a ConversionStep or the cast throws. Two steps with the same value
            // collide, and the later entry wins.
            messageIonFilePaths.put(((ConversionStep) entry.getKey()).getValue(), entry.getValue());
        }
        metricIonObj.put("messageIonFilePaths", messageIonFilePaths );
        // org.json removes a key whose value is null, so a null metrics value leaves this field
        // out entirely.
        metricIonObj.put("stampETMetrics", ((ConversionContext) input).getStampETMetrics());
        String outputJsonPath = AppUtils.createFile(((ConversionContext) input).getLogDir(), "metricInputJson.json");
        // Written as UTF-8, replacing any file left by an earlier run.
        FileUtils.writeStringToFile(new File(outputJsonPath), metricIonObj.toString(), "UTF-8");

        return outputJsonPath;
    }

    @Override
    protected int getExitCode(){
       return 0;
    }

    public SimpleResult getMetricsCollector() {
        return metricsCollector;
    }

    @Override
    public Object getResult() {
        return getMetricsCollector();
    }
}

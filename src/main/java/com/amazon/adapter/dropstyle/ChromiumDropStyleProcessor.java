/*
 * Supplies the engine-specific hooks of the base processor: the command line and the environment
 * both come from one PreprocessArgs instance, and the other hooks fix the log name, the usage
 * metric and the message codes for process output and failures.
 */
package com.amazon.adapter.dropstyle;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.html.preprocess.PreprocessArgs;

import java.util.List;
import java.util.Map;

public class ChromiumDropStyleProcessor extends DropStyleProcessor {

    private final PreprocessArgs preprocessArgs = new PreprocessArgs();

    @Override
    protected List<String> buildCommand(String inputFile, String outputFile, String workDir) {
        return preprocessArgs.buildUnmodifiableCommand(inputFile, outputFile, workDir);
    }

    @Override
    protected Map<String, String> buildEnvironment() {
        return preprocessArgs.getEnvDefaults();
    }

    @Override
    protected String getName() {
        return "Chromium";
    }

    /**
     * Sets the usage metric to 1.0; the base class calls this once the process has returned,
     * before it checks the exit code.
     */
    @Override
    protected void recordHandlerUsage() {
        config.setValue(MetricName.CHROMIUM_DROP_STYLE_HANDLER, 1.0);
    }

    @Override
    protected MessageCode getOutputCategory() {
        return MessageCode.YJ_ADAPTER_DROP_STYLE_CHROMIUM_OUTPUT;
    }

    @Override
    protected MessageCode getErrorCategory() {
        return MessageCode.YJ_ADAPTER_DROP_STYLE_CHROMIUM_ERROR;
    }
}

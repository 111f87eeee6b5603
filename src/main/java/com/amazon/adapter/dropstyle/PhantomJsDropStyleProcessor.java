/*
 * Runs the drop-style step through a separate engine binary. The command is the binary, its main
 * script, the drop-style-mode flag and the input and output JSON paths. No extra environment is
 * added beyond what the base processor sets.
 */
package com.amazon.adapter.dropstyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.html.preprocess.PhantomJsPaths;

public class PhantomJsDropStyleProcessor extends DropStyleProcessor {

    @Override
    protected List<String> buildCommand(String inputFile, String outputFile, String workDir) {
        List<String> commands = new ArrayList<String>();
        commands.add(PhantomJsPaths.getPhantomJsPath());
        commands.add(PhantomJsPaths.getMainScriptPath());
        commands.add("drop-style-mode");
        commands.add(inputFile);
        commands.add(outputFile);
        return commands;
    }

    /**
     * With an empty map, the process gets the inherited environment plus the base class's LC_CTYPE
     * and marker-file variables.
     */
    @Override
    protected Map<String, String> buildEnvironment() {
        return Collections.emptyMap();
    }

    @Override
    protected String getName() {
        return "PhantomJS";
    }

    @Override
    protected void recordHandlerUsage() {
        config.setValue(MetricName.PHANTOMJS_DROP_STYLE_HANDLER, 1.0);
    }

    @Override
    protected MessageCode getOutputCategory() {
        return MessageCode.YJ_ADAPTER_DROP_STYLE_PHANTOM_JS_OUTPUT;
    }

    @Override
    protected MessageCode getErrorCategory() {
        return MessageCode.YJ_ADAPTER_DROP_STYLE_PHANTOM_JS_ERROR;
    }
}

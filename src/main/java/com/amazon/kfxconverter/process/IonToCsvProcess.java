/*
 * Wraps a JVM tool run that receives the input and output paths of a ConversionLogWriter request
 * and logs to log_iontocsv.txt in the request's log folder. prepare builds the Path variable and
 * buildCommand assembles the java command. The EmptyResult exists from construction on,
 * independent of how the run goes.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.util.HashMap;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.log.ConversionLogWriter;
import com.amazon.kfxconverter.results.EmptyResult;
import com.amazon.kfxconverter.util.AppUtils;

public class IonToCsvProcess extends BaseProcess {

    private EmptyResult ionToCsv;

    public IonToCsvProcess(ConversionLogWriter request) {
        super(request);
        this.logPath = AppUtils.createFile(request.getLogDir(), "log_iontocsv.txt");
        this.ionToCsv = new EmptyResult(logPath);
    }

    @Override
    protected void prepare() {
        // Path is rebuilt from this process's own Path with the request's lib folder joined on.
        String classPath = AppUtils.joinClasspath(System.getenv("Path"), ((ConversionLogWriter) input).getLibDir());
        this.environment = new HashMap<String,String>();
        environment.put("Path", classPath);
    }

    @Override
    protected void buildCommand() throws Exception {
        JavaCommand cmd = AppUtils.createJvmRunner(
            ((ConversionLogWriter) input).getToolRoot(), ((ConversionLogWriter) input).getJvmOptions(),
            ((ConversionLogWriter) input).getMainClass(), ((ConversionLogWriter) input).getLibDir() + File.separator);
        cmd.addArgument(((ConversionLogWriter) input).getInputPath());
        cmd.addArgument(((ConversionLogWriter) input).getOutputPath());
        this.command = cmd;
    }

    @Override
    protected int getExitCode(){
       // Reports 0 unconditionally; the tool's output is not inspected here.
       return 0;
    }

    public EmptyResult getIonToCsv() {
        return ionToCsv;
    }

    @Override
    public Object getResult() {
        return getIonToCsv();
    }
}

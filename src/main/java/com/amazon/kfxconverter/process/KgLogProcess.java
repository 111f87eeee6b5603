/*
 * Runs a JVM tool on the request's input path, passing the log folder as its output base, and
 * records a TitledResult for that folder and log_kglogtoion.txt. The result is only created in
 * getExitCode.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.requests.BookMetadata;
import com.amazon.kfxconverter.results.TitledResult;
import com.amazon.kfxconverter.util.AppUtils;

public class KgLogProcess extends BaseProcess {

    private String baseDir = null;

    private TitledResult glossaryResult = null;

    public KgLogProcess(BookMetadata bookMeta) {
        super(bookMeta);
        this.logPath = AppUtils.createFile(bookMeta.getLogDir(), "log_kglogtoion.txt");
        // Concatenating an empty name gives the normalized log folder with a trailing separator,
        // e.g. "logs" becomes "logs/" on Unix.
        this.baseDir = FilenameUtils.concat(bookMeta.getLogDir(), "");
    }

    @Override
    protected void prepare() {
        String classPath = AppUtils.joinClasspath(System.getenv("Path"), ((BookMetadata) input).getLibDir());
        this.environment = new HashMap<String, String>();
        environment.put("Path", classPath);
    }

    @Override
    protected void buildCommand() throws Exception {
        JavaCommand cmd = AppUtils.createJvmRunner(((BookMetadata) input).getToolRoot(),
                ((BookMetadata) input).getJvmOptions(), ((BookMetadata) input).getMainClass(),
                ((BookMetadata) input).getLibDir() + File.separator);
        cmd.addArgument(((BookMetadata) input).getInputPath());
        // The second argument is the same folder the result later points at.
        cmd.addArgument(baseDir);
        this.command = cmd;
    }

    @Override
    protected int getExitCode() {
        // Because the result is built here, getGlossaryResult returns null until getExitCode has
        // run.
        this.glossaryResult = new TitledResult(baseDir, logPath);
        return 0;
    }

    public TitledResult getGlossaryResult() {
        return glossaryResult;
    }

    @Override
    public Object getResult() {
        return getGlossaryResult();
    }
}

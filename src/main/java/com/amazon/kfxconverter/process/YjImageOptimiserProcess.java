/*
 * Runs the image processor command over a book, using the request's output folder as both its temp
 * and output location. The outcome is wrapped in a FontResult built from the log file and the path
 * held by the request's ReportResult. The environment and arguments depend on the host OS, which
 * is detected separately in prepare and buildCommand. On Linux, Path points at a fixed tools bin
 * folder and an extra option pair is passed.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import com.amazon.kfxconverter.command.ImageProcessorCommand;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.kfxconverter.requests.ImageRequest;
import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.results.FontResult;
import com.amazon.kfxconverter.results.ReportResult;
import com.amazon.kfxconverter.util.AppUtils;

public class YjImageOptimiserProcess extends BaseProcess {

    /**
     * Captured at construction, but its path is read only in getExitCode.
     */
    private final ReportResult optimiserConfig;
    private FontResult optimiserResult;

    public YjImageOptimiserProcess(ImageRequest imageRequest) throws IOException {
        super(imageRequest);
        logPath = AppUtils.createFile(imageRequest.getLogDir(), "log_yjImgOptimiser.txt");
        optimiserConfig = imageRequest.getReportResult();
    }

    @Override
    protected void prepare() {
        this.environment = new HashMap<String, String>();
        // LD_LIBRARY_PATH and the root variable below are set to fixed folders whatever the OS.
        environment.put("LD_LIBRARY_PATH", "/apollo/env/YJConversionTools/lib");

        OsType osType = AppUtils.detectOs();
        // On Linux, Path becomes the tools bin folder alone, without the inherited Path. On other
        // systems, the request's lib folder is joined onto the inherited Path.
        if (osType == OsType.LINUX ) {
            String classPathorPath = "/apollo/env/YJConversionTools/bin";
            environment.put("Path", classPathorPath);
        }else{
            String classPathorPath = AppUtils
                .joinClasspath(System.getenv("Path"), ((ImageRequest) input).getLibDir());
            environment.put("Path", classPathorPath);
        }
        environment.put("APOLLO_ENVIRONMENT_ROOT", "/apollo/env/YJConversionTools/");
    }

    @Override
    protected void buildCommand() throws Exception {
        // The request must also be a ToolEnvironment, or this cast throws ClassCastException.
        ImageProcessorCommand cmd = new ImageProcessorCommand((ToolEnvironment) input);
        cmd.addBookArgs(((ImageRequest) input).getBookPath());
        cmd.addTempDir(((ImageRequest) input).getOutputDir());
        cmd.addOutputArgs(((ImageRequest) input).getOutputDir());
        OsType osType = AppUtils.detectOs();

        if (osType == OsType.LINUX) {
            // The flag and its value go as two separate arguments, after the book, temp and output
            // arguments.
            cmd.addOption("--disable-perf-optimization");
            cmd.addOption("true");
        }

        this.command = cmd;
    }

    @Override
    protected int getExitCode() {
        // getOptimiserResult returns null until this line runs.
        this.optimiserResult = new FontResult(this.logPath, optimiserConfig.getPath());

        String reportPath = FilenameUtils.concat(((ImageRequest)input).getOutputDir(), "PostConversionReport.ion");
        if(new File(reportPath).exists()){
            optimiserResult.setReportPath(reportPath);
        }
        return 0;
    }

    public FontResult getOptimiserResult() {
        return optimiserResult;
    }

    @Override
    public Object getResult() {
        return getOptimiserResult();
    }
}

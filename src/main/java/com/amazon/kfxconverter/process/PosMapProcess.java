/*
 * Runs a JVM position-map tool over the request input, handing it the Mobi8 and Mobi7 content
 * files in the configured format, then collects the pos7 and pos8 outputs. prepare extends Path
 * with the request's lib folder and exposes the MobiContentDumper path via mobi_content_dumper.
 * getExitCode scans the output folder by name suffix and builds an AssetResult from the log and
 * both paths. It also attaches PostConversionReport.ion when that file exists.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.requests.PosMapConfig;
import com.amazon.kfxconverter.results.AssetResult;
import com.amazon.kfxconverter.util.AppUtils;

public class PosMapProcess extends BaseProcess {

    private AssetResult posMap;

    public PosMapProcess(PosMapConfig posMapOptions) throws IOException {
        super(posMapOptions);
        this.logPath = AppUtils.createFile(posMapOptions.getLogDir(), "log_posMap.txt");
    }

    @Override
    protected void prepare() {
        String binPath = ((PosMapConfig) input).getToolRoot();
        String classPath = AppUtils.joinClasspath(System.getenv("Path"), ((PosMapConfig) input).getLibDir());
        // For example, tool root /t gives /t/bin/MobiContentDumper on Unix.
        String dumperPath = binPath + File.separator + "bin" + File.separator + "MobiContentDumper";
        this.environment = new HashMap<String, String>();
        environment.put("Path", classPath);
        environment.put("mobi_content_dumper", dumperPath);
    }

    @Override
    protected void buildCommand() throws Exception {
        JavaCommand cmd = AppUtils
                .createJvmRunner(((PosMapConfig) input).getToolRoot(), ((PosMapConfig) input).getJvmOptions(),
                        ((PosMapConfig) input).getMainClass(), ((PosMapConfig) input).getLibDir() + File.separator);

        // The order is positional: input, output folder, an empty argument, then each flagged
        // group followed by its format and content path.
        cmd.addArgument(((PosMapConfig) input).getInputPath());
        cmd.addArgument(((PosMapConfig) input).getOutputDir());
        cmd.addArgument("");
        // construct  pos8 args
        cmd.addArgument("--m8Content");
        cmd.addArgument(((PosMapConfig) input).getContentFormat());
        cmd.addArgument(((PosMapConfig) input).getMobi8ContentPath());
        //construct pos7 args
        cmd.addArgument("--m7Content");
        cmd.addArgument(((PosMapConfig) input).getContentFormat());
        cmd.addArgument(((PosMapConfig) input).getMobi7ContentPath());

        this.command = cmd;
    }

    @Override
    protected int getExitCode() {
        String binPath7 = "";
        String binPath8 = "";
        String myDir = ((PosMapConfig) input).getOutputDir();
        File dir = new File(myDir);
        File[] files = dir.listFiles();
        // A missing or unreadable folder makes listFiles return null, and both paths then stay
        // empty strings.
        if (files != null) {
            for (File file : files) {
                // A name such as "book.pos8" sets binPath8 and "book.pos7" sets binPath7. When
                // several files share a suffix, the last one listed wins, and listing order is not
                // guaranteed.
                if (file.getName().endsWith("pos8")) {
                    binPath8 = file.getAbsolutePath();
                } else {
                    if (file.getName().endsWith("pos7")) {
                        binPath7 = file.getAbsolutePath();
                    }
                }
            }
        }
        // posMap stays null until this runs, so getPosMap called before getExitCode returns null.
        this.posMap = new AssetResult(this.logPath, binPath7, binPath8);

        String reportPath = FilenameUtils.concat(((PosMapConfig)input).getOutputDir(), "PostConversionReport.ion");
        if(new File(reportPath).exists()){
            posMap.setReportPath(reportPath);
        }
        // Returns 0 even when neither file was found; callers see empty paths instead.
        return 0;
    }

    public AssetResult getPosMap() {
        return this.posMap;
    }

    @Override
    public Object getResult() {
        return getPosMap();
    }
}

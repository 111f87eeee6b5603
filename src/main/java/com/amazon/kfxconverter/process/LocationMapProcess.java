/*
 * Runs a JVM location-map tool with the request's input, output folder, metadata and location map
 * paths, plus an output folder argument when the request asks for one. prepare extends Path with
 * the request's lib folder and the tool root's lib folder. It also names the Mobi8LocationDumper
 * binary through an environment variable. After the run, getExitCode scans the output folder,
 * builds the LocationMapResult and attaches PostConversionReport.ion when that file exists.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.requests.LocMapRequest;
import com.amazon.kfxconverter.results.LocationMapResult;
import com.amazon.kfxconverter.util.AppUtils;

public class LocationMapProcess extends BaseProcess {

    private LocationMapResult locationMap;
    private String outputDir;

    public LocationMapProcess(LocMapRequest locMapRequest) throws Exception {
        super(locMapRequest);
        this.logPath = AppUtils.createFile(locMapRequest.getLogDir(), "log_locMap.txt");
        // Stays null unless buildCommand adds the optional output folder argument; the result
        // receives the value either way.
        this.outputDir = null;
    }

    @Override
    protected void prepare() {
        String binPath = ((LocMapRequest) input).getToolRoot();
        String libPath = binPath + File.separator + "lib";
        String classPath = AppUtils.joinClasspath(System.getenv("Path"), ((LocMapRequest) input).getLibDir());
        // For example, tool root /t gives /t/bin/Mobi8LocationDumper on Unix. The child process
        // learns this path only through the mobi8_location_dumper variable.
        String dumperPath = binPath + File.separator + "bin" + File.separator + "Mobi8LocationDumper";
        classPath = AppUtils.joinClasspath(classPath, libPath);
        this.environment = new HashMap<String, String>();
        environment.put("Path", classPath);
        environment.put("mobi8_location_dumper", dumperPath);
    }

    @Override
    protected void buildCommand() throws Exception {
        JavaCommand cmd = AppUtils.createJvmRunner(((LocMapRequest) input).getToolRoot(),
                ((LocMapRequest) input).getJvmOptions(), ((LocMapRequest) input).getMainClass(),
                ((LocMapRequest) input).getLibDir() + File.separator);

        cmd.addArgument(((LocMapRequest) input).getInputPath());
        cmd.addArgument(((LocMapRequest) input).getOutputDir());
        cmd.addArgument(((LocMapRequest) input).getMetadataPath());
        cmd.addArgument(((LocMapRequest) input).getLocationMapPath());

        // The fifth argument is appended only on request, and outputDir keeps the value for the
        // result.
        if (((LocMapRequest) input).isOutputDirIncluded()) {
            outputDir = AppUtils.createFile(((LocMapRequest) input).getOutputDir(), "");
            cmd.addArgument(outputDir);
        }
        this.command = cmd;
    }

    @Override
    protected int getExitCode() {
        String locPath = "";
        String myDir = ((LocMapRequest) this.input).getOutputDir();
        File dir = new File(myDir);
        // listFiles returns null for a missing or unreadable folder, in which case locPath stays
        // an empty string.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName()
                     .endsWith("")) {
                    locPath = file.getAbsolutePath();
                }
            }
        }
        // Built after the scan, so getLocationMap returns null before getExitCode has run.
        this.locationMap = new LocationMapResult(this.logPath, locPath, ((LocMapRequest) this.input).getInputPath(), this.outputDir);

        String reportPath = FilenameUtils.concat(((LocMapRequest) this.input).getOutputDir(), "PostConversionReport.ion");
        // The report is optional; when the file is absent the setter is simply not called.
        if (new File(reportPath).exists()) {
            locationMap.setReportPath(reportPath);
        }

        return 0;
    }

    public LocationMapResult getLocationMap() {
        return locationMap;
    }

    @Override
    public Object getResult() {
        return getLocationMap();
    }
}

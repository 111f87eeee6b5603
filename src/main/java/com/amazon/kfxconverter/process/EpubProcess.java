/*
 * Runs an external JVM tool on an input book through BaseProcess.run: prepare fills the
 * environment map, buildCommand builds a JavaCommand from the input, target and working paths plus
 * an output format, and getExitCode then searches the target directory for a file with that format
 * as its extension. The found path is stored in a LogResult, whose name is the log file path, and
 * getResult returns it. getExitCode returns 0 only when such a file exists, and run uses that
 * value only when the external process itself exited with 0.
 */
package com.amazon.kfxconverter.process;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.requests.EpubRequest;
import com.amazon.kfxconverter.results.LogResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class EpubProcess extends BaseProcess {

    private LogResult epubResult = null;

    public EpubProcess(EpubRequest request) throws IOException {

        super(request);
        // The log file is created in the output directory at construction, so logPath is already
        // set when run hands it to ExternalProcess.
        logPath = AppUtils.createFile(request.getOutputDir(), "log_processEpub.txt");
    }

    @Override
    protected void prepare() {

        String envRootPath = ((EpubRequest) input).getEnvRoot();
        // The variable is read as "Path", the Windows spelling; System.getenv returns null for a
        // name that is not set.
        String path = AppUtils.joinClasspath(System.getenv("Path"), ((EpubRequest) input).getToolsDir());
        String yjHtmlCleanerPath = envRootPath + File.separator + "bin" + File.separator + "htmlcleanerapp";
        String yjConversionEnvRoot = envRootPath + File.separator;

        environment = new HashMap<>();
        environment.put("Path", path);
        environment.put("YJCONVERSION_ENV_ROOT", yjConversionEnvRoot);
        environment.put("yjhtmlcleaner_path", yjHtmlCleanerPath);
    }

    @Override
    protected void buildCommand() throws Exception {

        JavaCommand javaCommand = AppUtils.createJvmRunner(((EpubRequest) input).getEnvRoot(),
                ((EpubRequest) input).getJarName(), ((EpubRequest) input).getMainClass(),
                ((EpubRequest) input).getToolsDir() + File.separator);

        javaCommand.addOption(((EpubRequest) input).getInputPath());
        javaCommand.addOption(((EpubRequest) input).getTargetDir());
        javaCommand.addOption(((EpubRequest) input).getWorkingDir());

        // The same format string is the extension findOutputFile searches for, e.g. "kfx" matches
        // book.kfx.
        javaCommand.addOption("--output-format");
        javaCommand.addOption(((EpubRequest) input).getOutputFormat());

        command = javaCommand;
    }

    @Override
    protected int getExitCode() {

        String planName = FilenameUtils.getBaseName(((EpubRequest) input).getInputPath());
        String logpath = findOutputFile(((EpubRequest) input).getTargetDir(), ((EpubRequest) input).getOutputFormat(), planName);

        // The path stored here is the located output file and is null when none was found.
        epubResult = new LogResult(logPath, logpath);

        String reportPath = FilenameUtils.concat(
                ((EpubRequest) input).getWorkingDir(),
                "epubProcessorReport.ion");

        File f = new File(reportPath);
        // The report path is set only when the tool wrote the report into the working directory;
        // otherwise getReportPath stays null.
        if (f.exists() == true) {
            epubResult.setReportPath(reportPath);
        }

        if (logpath != null && new File(logpath).exists()) {
            return 0;
        } else {
            return -1;
        }
    }

    public LogResult getEpubResult() {

        return this.epubResult;
    }

    /**
     * With one match it returns that file, with none it returns null, and with several it first
     * tries filename.format directly under the directory and then any match whose base name equals
     * filename. Example: input /in/book.epub, format kfx, matches a/book.kfx and b/other.kfx, no
     * top-level book.kfx, gives a/book.kfx.
     */
    private String findOutputFile(final String workingDir, final String outputFormat, String filename) {

        String outputFilePath = null;
        String[] set = {outputFormat};
        // The extensions are given without a dot, and the true flag makes the search descend into
        // subdirectories.
        List<File> files = (List<File>) FileUtils.listFiles(new File(workingDir), set, true);

        if (files.size() == 1) {
            outputFilePath = files.get(0).getAbsolutePath();

        } else if (files.size() == 0) {
            System.out.println("Didn't find any file with extension :" + outputFormat);

        } else {
            //look for output parameter first
            File f = new File(workingDir + File.separator + filename + "." + outputFormat);
            if (f.exists()) {
                outputFilePath = f.getAbsolutePath();
            } else {
                for (File matchedFile : files) {
                    String baseName = FilenameUtils.getBaseName(matchedFile.getName());
                    if (filename.equals(baseName)) {
                        return matchedFile.getAbsolutePath();
                    }
                }
                System.out.println("Didn't find any file with filename :"
                        + filename + " and extension :" + outputFormat);
            }

        }

        return outputFilePath;

    }

    @Override
    public Object getResult() {

        return this.getEpubResult();
    }

}

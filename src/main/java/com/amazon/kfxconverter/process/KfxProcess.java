/*
 * Runs a converter JVM that writes a book under the request's target directory. BaseProcess.run
 * calls prepare, which fills environment variables pointing into the environment root and adds
 * node and chromium paths when chromium is requested, then buildCommand, which turns request flags
 * into command-line options. It then runs the process, calls getExitCode, which records a
 * ReportResult and always returns 0, and calls cleanup. The run override finally checks that
 * book/book.kdf exists, so a missing output file is reported as -1.
 */
package com.amazon.kfxconverter.process;

import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.constants.Constants;
import com.amazon.kfxconverter.requests.YjRequest;
import com.amazon.kfxconverter.results.ReportResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class KfxProcess extends BaseProcess {

    private ReportResult kfxResult = null;

    public KfxProcess(YjRequest request) throws IOException {

        super(request);
        // The log file is created at construction, so logPath is already set before run starts the
        // process.
        logPath = AppUtils.createFile(request.getOutputDir(), "log_conversion.txt");
    }

    @Override
    protected void prepare() {

        String envRootPath = ((YjRequest) input).getEnvRoot();
        String path = AppUtils.joinClasspath(System.getenv("Path"), ((YjRequest) input).getToolsDir());
        // Some variables get the root as is and others the root with a trailing separator, e.g.
        // root /env gives semantic_mapping_dir "/env/" but style_mapping_dir "/env".
        String phantomJSHomeDir = envRootPath;
        String jsScriptsHomeDir = envRootPath;
        String semanticMappingDir = envRootPath + File.separator;
        String styleMappingDir = envRootPath;
        String styleMergerDir = envRootPath + File.separator;
        String yjCharacterFixerBaseDir = envRootPath;
        String yjHtmlCleanerPath = envRootPath + File.separator + "bin" + File.separator + "htmlcleanerapp";
        String yjConversionEnvRoot = envRootPath + File.separator;
        String cssHomeDir = envRootPath + File.separator + "rasterfonts";
        String ymUtf8ToAsciiDir = envRootPath + File.separator;

        environment = new HashMap<>();
        environment.put("Path", path);
        environment.put("phantomjs_home_dir", phantomJSHomeDir);
        environment.put("js_scripts_home_dir", jsScriptsHomeDir);
        environment.put("semantic_mapping_dir", semanticMappingDir);
        environment.put("style_mapping_dir", styleMappingDir);
        environment.put("style_merger_dir", styleMergerDir);
        environment.put("yj_character_fixer_base_dir", yjCharacterFixerBaseDir);
        environment.put("yjhtmlcleaner_path", yjHtmlCleanerPath);
        environment.put("CSS_HOME_DIR", cssHomeDir);
        environment.put("YJCONVERSION_ENV_ROOT", yjConversionEnvRoot);
        environment.put("MERGED_JAR_FILE_PATH", envRootPath + File.separator + Constants.YJ_CONVERTER_JAR_PATH);
        environment.put("LD_LIBRARY_PATH", "/apollo/env/YJConversionTools/lib");
        environment.put("YJ_ASCII_UNICODE_CONVERTER_DATA_DIR", ymUtf8ToAsciiDir);

        // With root /env and platform name p, NODEJS_PATH becomes /env/lib/node/p/node, and
        // CHROMIUM_PATH and XDG_DATA_HOME both become /env/lib/chromium/p.
        if(((YjRequest) input).isUseChromium())
        {

            final String preprocess = "preprocess";

            final String jsson = envRootPath + File.separator + "lib";

            final String osPlatformName = Constants.OS_PLATFORM_NAME;

            final String nodejspath = jsson + File.separator + "node" + File.separator + osPlatformName + File.separator + "node";

            final String chromiumPath = jsson +  File.separator + "chromium" + File.separator + osPlatformName;
            environment.put("NODEJS_PATH", nodejspath);
            environment.put("CHROMIUM_PATH", chromiumPath);
            environment.put("XDG_DATA_HOME", chromiumPath);

            // Upper-casing builds the key PREPROCESS_JS_SCRIPTS_PATH, which points at the lib
            // directory.
            environment.put((preprocess + "_js_scripts_path").toUpperCase(), jsson);

        }
    }

    @Override
    public int run(boolean existingJvm, Logger logger) throws Exception {

        // super.run returns the external exit code when it is non-zero and otherwise the result of
        // getExitCode, which here is always 0, so this check is where a missing output becomes a
        // failure.
        int exitCode = super.run(existingJvm, logger);
        // rough validation that the converter produced the output file
        if (exitCode != 0) {
            return exitCode;
        }

        String kfxDir = ((YjRequest) input).getTargetDir();
        // This path has to stay the same as the one getExitCode stores in the ReportResult.
        String bookkdf = kfxDir + File.separator + "book" + File.separator + "book.kdf";
        if (new File(bookkdf).exists()) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    protected void buildCommand() throws Exception {

        JavaCommand javaCommand = AppUtils.createJvmRunner(((YjRequest) input).getEnvRoot(),
                ((YjRequest) input).getJarName(), ((YjRequest) input).getMainClass(),
                ((YjRequest) input).getToolsDir() + File.separator);

        // Input, target and working paths are passed as three positional arguments in this order,
        // before any option.
        javaCommand.addOption(((YjRequest) input).getInputPath());
        javaCommand.addOption(((YjRequest) input).getTargetDir());
        javaCommand.addOption(((YjRequest) input).getWorkingDir());

        if (((YjRequest) input).isSkipRemoveDualCoverForReflowable()) {
            javaCommand.addOption("--skip-remove-dual-cover-for-reflowable");
        }

        if (((YjRequest) input).isGracefulErrorHandling()) {
            javaCommand.addOption("--do-graceful-error-handling");
        }

        if (((YjRequest) input).isSkipRemoveDualCoverForFl()) {
            javaCommand.addOption("--skip-remove-dual-cover-for-fl");
        }

        if (((YjRequest) input).isWriteToDb()) {
            javaCommand.addOption("--write-to-db");
        }

        if (((YjRequest) input).isUseChromium()) {
            javaCommand.addOption("--use-chromium-preprocessor");
            javaCommand.addOption("--use-chromium-preprocessor-for-FL");
            javaCommand.addOption("--use-chromium-drop-style");
            javaCommand.addOption("--use-chromium-rasterizer");
        }

        if (((YjRequest) input).isFailFlForKpr()) {
            javaCommand.addOption("--fail-fl-for-kpr");
        }

        if (((YjRequest) input).isFailCnConversion()) {
            javaCommand.addOption("--fail-cn-conversion");
        }

        if (((YjRequest) input).isFailArConversion()) {
            javaCommand.addOption("--fail-ar-conversion");
        }

        // This flag works the other way round: the option is added when SRL computation is turned
        // off.
        if (!((YjRequest) input).isComputeSrl()) {
            javaCommand.addOption("--do-not-compute-srl");
        }

        // Persisting also adds graceful error handling, so a request with both isPersistYj and
        // isGracefulErrorHandling set passes that option twice.
        if (((YjRequest) input).isPersistYj()) {
            javaCommand.addOption("--persist-yj");
            javaCommand.addOption("--do-graceful-error-handling");
        }

        javaCommand.addOption("--log-level");
        javaCommand.addOption("WARNING");

        // Cover and language options are added only for non-empty values; StringUtils.isEmpty
        // counts both null and "" as empty.
        String coverImagePath = ((YjRequest) input).getCoverImagePath();
        if (coverImagePath != null && !coverImagePath.isEmpty()) {
            javaCommand.addOption("--cover");
            javaCommand.addOption(coverImagePath);
        }

        if (!StringUtils.isEmpty(((YjRequest) input).getOverrideLanguage())) {
            javaCommand.addOption("--override-language");
            javaCommand.addOption(((YjRequest) input).getOverrideLanguage());
        }

        if (((YjRequest) input).isStampSemantics()) {
            javaCommand.addOption("--stamp-semantics");
        }

        command = javaCommand;
    }

    @Override
    protected int getExitCode() {

        String kfxDir = ((YjRequest) input).getTargetDir();
        String bookkdf = kfxDir + File.separator + "book" + File.separator + "book.kdf";

        // The expected kdf path is recorded whether or not the file exists; run checks that it
        // exists.
        kfxResult = new ReportResult(logPath, bookkdf);

        String reportPath = FilenameUtils.concat(
                ((YjRequest) input).getWorkingDir(),
                "conversionReport.ion");

        File f = new File(reportPath);

        if (f.exists() == true) {
            kfxResult.setReportPath(reportPath);
        }
        // Returns 0 whatever is on disk, so BaseProcess.run passes on the external process's own
        // exit code.
        return 0;

    }

    public ReportResult getKfxResult() {

        return this.kfxResult;
    }

    @Override
    public Object getResult() {

        return this.getKfxResult();
    }

}

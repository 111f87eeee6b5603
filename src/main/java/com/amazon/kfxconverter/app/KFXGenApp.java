/*
 * Runs the ebook conversion tool from the command line. It parses options, configures the runtime
 * environment, and writes a JSON metrics report under the temporary directory. In location-map
 * mode it runs only the position/location-map task; otherwise it screens the input extension, then
 * starts conversion tasks as threads that wait on each other. Each task gets a map of named
 * predecessor tasks, and the main thread waits only on the final ones. Afterwards it records
 * latency, optionally writes a CSV conversion log, and hands all started tasks to ConversionRunner
 * for post-processing. Several steps change ConversionOptions fields, notably inputFile, so later
 * steps see the rewritten path.
 */
package com.amazon.kfxconverter.app;

import com.beust.jcommander.JCommander;
import com.amazon.kfxconverter.constants.Constants;
import com.amazon.kfxconverter.types.FileType;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.kfxconverter.log.ConversionLogWriter;
import com.amazon.kfxconverter.metrics.ConversionReport;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.metrics.ErrorCode;
import com.amazon.kfxconverter.metrics.MetricKey;
import com.amazon.kfxconverter.metrics.MetricsReader;
import com.amazon.kfxconverter.metrics.StepResult;
import com.amazon.kfxconverter.process.IonToCsvProcess;
import com.amazon.kfxconverter.process.tasks.CreateMobiTask;
import com.amazon.kfxconverter.process.tasks.CreatePosMapLocMapTask;
import com.amazon.kfxconverter.process.tasks.CreateYjTask;
import com.amazon.kfxconverter.process.tasks.ImageOptimisationTask;
import com.amazon.kfxconverter.process.tasks.ProcessEpubTask;
import com.amazon.kfxconverter.process.tasks.ProcessTask;
import com.amazon.kfxconverter.process.tasks.StripSourceTask;
import com.amazon.kfxconverter.util.AppUtils;
import com.amazon.kfxconverter.util.ExternalProcess;
import com.amazon.kfxconverter.util.ProcessUtil;
import com.amazon.messages.LocalizedMessages;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.util.inline.MetricsWriter;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.wordconverter.WordToHtmlConverter;
import com.amazon.wordconverter.conversion.MetricsCode;
import com.amazon.html.cleaner.HtmlCleaner;
import com.amazon.yj.i.args.EncodedArgsUtil;
import com.google.gson.JsonElement;
import config.loader.AppEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class KFXGenApp {

    /**
     * Extensions whose original input may count as reflow-eligible in isReflowEligible. PRC, AZW
     * and the Word types are absent, so for example an original ".prc" or ".docx" input always
     * yields false there.
     */
    private static final Set<FileType> reflowFileTypes = Collections.unmodifiableSet(new HashSet<FileType>() {
        {
            add(FileType.EPUB);
            add(FileType.HTM);
            add(FileType.HTML);
            add(FileType.MOBI);
            add(FileType.OPF);
            add(FileType.XHT);
            add(FileType.XHTML);
        }
    });

    /**
     * Sets up the runtime configuration for the given installation directory unless it is already configured.
     *
     * @param installDir the directory path of KFX Conversion Tool installation
     */
    public static void runConversionTool(String installDir) {
        // A missing directory fails fast here, before the process-wide AppEnvironment is touched.
        if (!(new File(installDir)).exists()) {
            throw new IllegalArgumentException("Installation directory does not exists");
        }

        // Initialisation is process-wide and happens at most once, so a repeat call returns
        // without rebuilding the arguments.
        if (AppEnvironment.isInitialized()) {
            return;
        }
        // Platform detection is a substring match on the lower-cased os.name, so for example
        // "windows 10" matches the Windows value.
        final String osName = System.getProperty("os.name").toLowerCase();

        String osValue = "";
        final List<String> args = new ArrayList<String>();

        if (osName.indexOf(OsType.WIN.getValue()) >= 0) {
            osValue = OsType.WIN.getValue();
            args.add("--JARConfigFile=" + installDir + File.separator + Constants.YJ_CONVERTER_JAR_PATH);
        } else if (osName.indexOf(OsType.MAC.getValue()) >= 0) {
            osValue = OsType.MAC.getValue();
            args.add("--JARConfigFile=" + installDir + File.separator + Constants.YJ_CONVERTER_JAR_PATH);
        } else {
            if (osName.indexOf(OsType.LINUX.getValue()) >= 0) {
                // Inside the environment named by this variable, a fixed root path replaces the
                // JAR config file and a distinct realm string is used.
                if (System.getenv("APOLLO_CANONICAL_ENVIRONMENT_ROOT") != null) {
                    osValue = "linux_apollo";
                    args.add("--root=/apollo/env/YJConversionTools/");
                } else {
                    // A Linux host outside that environment reuses the Mac realm value and the
                    // same JAR config path as Mac and Windows.
                    osValue = OsType.MAC.getValue();
                    args.add("--JARConfigFile=" + installDir + File.separator + Constants.YJ_CONVERTER_JAR_PATH);
                }
            }
        }

        // The realm, domain and machine arguments are appended on every platform branch, after the
        // platform-specific config argument.
        args.add("--realm=" + osValue);
        args.add("--domain=all");
        args.add("--machine=localhost");

        AppEnvironment.initialize("YJConversion", "kindle-conv", args.toArray(new String[0]));
    }

    /**
     * Register signal handler for INT and TERM signal
     *
     * @param logger Logger object to log errors
     */
    private static void registerSignalHandlers(final Logger logger) {
        // The handler only kills external processes; it does not stop any of the conversion
        // threads itself.
        SignalHandler signalHandler = new SignalHandler() {

            @Override
            public void handle(Signal signal) {
                for (int pid : ExternalProcess.RUNNING_PIDS) {
                    // Each pid is wrapped in its own try, so one failed kill is logged and the
                    // loop still tries the remaining tracked processes.
                    try {
                        ProcessUtil.killProcessTree(pid, true);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Error cleaning process", e);
                    }
                }

            }
        };

        // The same handler serves both interrupt and terminate, so Ctrl-C and a kill request clean
        // up child processes the same way.
        Signal.handle(new Signal("INT"), signalHandler);
        Signal.handle(new Signal("TERM"), signalHandler);
    }

    /**
     * Entry point: options must be parsed first, because the signal handler needs the logger and
     * environment setup needs libDir from them.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        // Marked arguments are stripped before JCommander sees the array, so only the remaining
        // flags are parsed.
        ConversionOptions options = parseArguments(EncodedArgsUtil.removeMarkedArgs(args));
        registerSignalHandlers(options.logger);
        runConversionTool(options.libDir);
        try {
            // The report file lives at tmpDir/conv_metrics/conv_metrics.json and is created before
            // either mode runs, so both modes write to the same location.
            final String reportPath = AppUtils.createFile(
                    AppUtils.createDirectory(options.tmpDir, "conv_metrics"),
                    "conv_metrics.json"
            );

            ConversionReport report = null;

            // Location-map mode builds the report against the MOBI input with a fixed MOBI type
            // and skips all the extension checks below.
            if (options.generateLocMap) {
                report = new ConversionReport(
                        reportPath,
                        options.mobiInputFile,
                        options.locale,
                        FileType.MOBI.getValue()
                );
                finishConversion(options, report);
            } else {
                // The extension drives both the report's input type and the screening checks that
                // follow.
                final String inputFileExtension = AppUtils.getFileExtension(options.inputFile);
                report = new ConversionReport(
                        reportPath,
                        options.inputFile,
                        options.locale,
                        inputFileExtension
                );
                report.setUnusedPath(options.tmpDir);
                report.setEtlFallbackPath(options.outDir);

                // An extension counts as supported if it matches the value of any FileType
                // constant.
                boolean isSupportedFileExtension = false;
                for (FileType fileType : FileType.values()) {
                    if (inputFileExtension.equals(fileType.getValue())) {
                        isSupportedFileExtension = true;
                    }
                }

                // Unsupported input records a cannot-convert error and writes the report before
                // exitAndCleanup is called.
                if (!isSupportedFileExtension) {
                    report.getKprErrors().add(ErrorCode.INPUT_TYPE_CANNOT_CONVERT.getCode());
                    report.writeReport();
                    AppUtils.exitAndCleanup(options);
                }

                // AZW and AZW3 are known types but are not converted: the report gets the
                // cannot-convert error, partial MOBI success, and the input itself as the master
                // MOBI path.
                boolean inputIsAzwOrAzw3 = inputFileExtension.equals(FileType.AZW.getValue())
                        || inputFileExtension.equals(FileType.AZW3.getValue());

                if (inputIsAzwOrAzw3) {
                    report.getKprErrors().add(ErrorCode.INPUT_TYPE_CANNOT_CONVERT.getCode());
                    report.getCountMetrics().put(
                            MetricKey.MOBI_CONVERSION_STATUS,
                            ConversionStatus.PARTIALLY_SUCCESS.getValue()
                    );
                    report.setMasterMobiPath(options.inputFile);
                    report.writeReport();
                    AppUtils.exitAndCleanup(options);
                }

                // For MOBI or PRC input, the source file itself is recorded as the master MOBI and
                // the status is set to partial success before conversion starts.
                boolean inputIsMobiOrPrc = inputFileExtension.equals(FileType.MOBI.getValue())
                        || inputFileExtension.equals(FileType.PRC.getValue());
                if (inputIsMobiOrPrc) {
                    report.getCountMetrics().put(MetricKey.PATH_TO_MASTERMOBI, options.inputFile);
                    report.getCountMetrics().put(
                            MetricKey.MOBI_CONVERSION_STATUS,
                            ConversionStatus.PARTIALLY_SUCCESS.getValue()
                    );
                }

                // Only input that passed the checks above reaches the task pipeline.
                runConversion(options, report);
            }
        } catch (Exception e) {
            // Any exception while building the report or converting ends in exitAndCleanup.
            AppUtils.exitAndCleanup(options);
        }

    }

    /**
     * Runs the position/location-map task synchronously, moves its output into tmpDir, and records
     * the step in a location report.
     */
    private static void finishConversion(ConversionOptions options, ConversionReport report) {

        StepResult res;
        CreatePosMapLocMapTask posMapLocMapTask = null;
        try {
            boolean succeeded;
            final Map<String, ProcessTask> cniToReturn = new HashMap<String, ProcessTask>();
            // The final true argument and the separate YJ and MOBI input paths are what
            // distinguish this standalone call from the pipeline's use of the same task in
            // startPostProcessing.
            posMapLocMapTask = new CreatePosMapLocMapTask(options, cniToReturn, options.logger, options.yjInputFile,
                    options.mobiInputFile, true);
            // Calling start and then join right away makes the task run to completion before its
            // stats are read.
            posMapLocMapTask.start();
            posMapLocMapTask.join();

            res = posMapLocMapTask.getStats();
            // Only a SUCCESS status moves the generated file; any other status leaves no location
            // file path on the report.
            succeeded = res.getStatus() == ConversionStatus.SUCCESS;
            if (succeeded) {
                String currentPath = posMapLocMapTask.getResult().getBody().getSourcePath();
                File currentLocationFile = new File(currentPath);
                // The file keeps its name but moves into tmpDir, for example convTmp/x/book.loc
                // becomes tmpDir/book.loc, and that new path goes into the report.
                String locationPathToMove = options.tmpDir + File.separator + currentLocationFile.getName();

                FileUtils.moveFile(currentLocationFile, new File(locationPathToMove));

                report.setLocationFilePath(locationPathToMove);
            }

        } catch (Exception e) {
            options.logger.info("Conversion failed to generate Locaiton information ");
            options.logger.log(Level.SEVERE, "Conversion failed to generate Locaiton information ", e);
        }

        try {
            // Stats are recorded and the location report is written in a separate try, so they are
            // attempted even when the generation step above threw.
            report.recordStep(posMapLocMapTask.getStats());
            report.writeLocationReport();
        } catch (Exception e) {
            options.logger.info("Failed to generate Metric file.");
        }

        /**
         * Clean up Temp dir if debug option is not set
         */
        if (!options.debug) {
            try {
                // Without the debug flag the whole conversion temp directory is removed, and a
                // failed deletion is ignored.
                AppUtils.deleteDir(new File(options.convTmpDir));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Parses the command line arguments and instantiate ConversionOptions object.
     */
    private static ConversionOptions parseArguments(String[] args) {
        // JCommander fills the option fields from the arguments; validation runs afterwards, and
        // on failure the usage text is printed before exitAndCleanup.
        ConversionOptions options = new ConversionOptions();
        JCommander parser = new JCommander(options);
        parser.parse(args);
        if (!options.validateParameters()) {
            parser.usage();
            AppUtils.exitAndCleanup(options);
        }
        return options;
    }

    /**
     *  Manages threads, executes threads and runs post-processing tasks
     */
    private static void runConversion(ConversionOptions options, ConversionReport report) {
        // The start order below sets the task dependencies: strip source, then EPUB processing,
        // then MOBI and YJ creation, then post-processing. Each predecessor map names the tasks a
        // new task waits on.
        try {
            // PRC counts as MOBI here, so PRC input also goes through the strip-source task.
            final boolean inputIsMobi = (AppUtils.hasExtension(options.inputFile, FileType.MOBI.getValue())
                    || AppUtils.hasExtension(options.inputFile, FileType.PRC.getValue()));
            // MOBI, PRC, EPUB and ZIP inputs are copied into the conversion temp dir first, and
            // options.inputFile then points at the copy.
            final boolean testing = (inputIsMobi || AppUtils.hasExtension(options.inputFile, FileType.EPUB.getValue())
                    || AppUtils.hasExtension(options.inputFile, FileType.ZIP.getValue()));
            if (testing)
                copySourceToTempDir(options, report);

            // Start processing
            final long startTime = System.currentTimeMillis();

            // The type is read before any Word conversion, so a DOC or DOCX input is recognised
            // here even though inputFile later becomes an EPUB path.
            FileType ft = FileType.getFileTypeFromValue(AppUtils.getFileExtension(options.inputFile));

            if (ft == FileType.DOC || ft == FileType.DOCX) {
                // Convert word doc to epub
                convertWordDocument(options, report);
            }

            // This map is handed only to the strip-source task; the later tasks get their own
            // freshly built predecessor maps.
            final Map<String, ProcessTask> cniToReturn = new HashMap<String, ProcessTask>();
            final List<ProcessTask> processesStarted = new ArrayList<ProcessTask>();
            // Start all the threads required for conversion and wait for them to complete

            ProcessEpubTask processEpubTask = null;
            ConversionStep conversionStep = null;

            StripSourceTask stripSourceTask = null;
            // Strip-source runs only for MOBI or PRC input; otherwise stripSourceTask stays null
            // and is passed as null to the later tasks.
            if (inputIsMobi) {
                stripSourceTask = new StripSourceTask(options, cniToReturn, options.logger);
                stripSourceTask.start();
                processesStarted.add(stripSourceTask);
            }

            // This map becomes the predecessor set of the next task. For MOBI input it names
            // STRIPSOURCE; for other input it is empty.
            Map<String, ProcessTask> cni1 = new HashMap<String, ProcessTask>();

            if (inputIsMobi) {
                cni1.put("STRIPSOURCE", stripSourceTask);
            }
            if (!options.mobiOnly) {
                processEpubTask = new ProcessEpubTask(options, cni1, options.logger, stripSourceTask);
                processEpubTask.start();
                processesStarted.add(processEpubTask);
                // The map is replaced rather than extended, so CreateMobiTask waits only on
                // PROCESSEPUB when EPUB processing runs. In mobiOnly mode it keeps the
                // strip-source entry, or stays empty for non-MOBI input.
                cni1 = new HashMap<String, ProcessTask>();
                cni1.put("PROCESSEPUB", processEpubTask);
            }
            // The MOBI task is always started, in both mobiOnly and full modes.
            CreateMobiTask createMobiTask = new CreateMobiTask(options, cni1, options.logger, stripSourceTask,
                    processEpubTask, report);
            createMobiTask.start();
            processesStarted.add(createMobiTask);

            // In mobiOnly mode only the MOBI task is joined and conversionStep stays null.
            if (options.mobiOnly) {
                createMobiTask.join();
            } else {

                // Create YJ KFX format
                CreateYjTask createYjTask = null;
                Map<String, ProcessTask> cni = new HashMap<String, ProcessTask>();
                cni.put("PROCESSEPUB", processEpubTask);
                createYjTask = new CreateYjTask(options, cni, options.logger, stripSourceTask, processEpubTask);
                createYjTask.start();
                processesStarted.add(createYjTask);
                // CREATEYJ is only a provisional value; startPostProcessing always overwrites it.
                conversionStep = ConversionStep.CREATEYJ;

                // startPostProcessing fills this map with the terminal tasks, and the loop below
                // joins only those.
                Map<String, ProcessTask> cni2 = new HashMap<String, ProcessTask>();
                // Post-Conversion steps for YJ
                conversionStep = startPostProcessing(options, createYjTask, createMobiTask, processesStarted, cni2);
                // wait for cni steps to complete
                for (Map.Entry<String, ProcessTask> step : cni2.entrySet()) {
                    // Only tasks not yet done are joined; earlier tasks are not joined directly
                    // here.
                    if (!step.getValue().isDone())
                        step.getValue().join();
                }
            }

            final long endTime = System.currentTimeMillis();
            // End-to-end latency covers the time from after the source copy through the final
            // joins, but not the log writing below.
            report.addLatency(MetricKey.END_TO_END_LATENCY.getValue(), Long.toString(endTime - startTime));

            // The completion message is always written in English here, whatever options.locale
            // holds.
            if (options.disableLocMapGeneration) {
                writeCompletionStatus(createMobiTask, "en");
            }

            // The report's succeeded flag means reflow eligibility, not conversion success, and it
            // alone decides whether the CSV log is written.
            report.setSucceeded(isReflowEligible(options));

            if (report.isSucceeded()) {
                writeConversionLog(options, report, processesStarted);
            }

            // Post-processing receives every task started, including non-terminal ones, plus the
            // last step that was reached.
            new ConversionRunner(processesStarted, report, options, conversionStep).runPostProcessing();
        } catch (Exception e) {
            options.logger.info("Conversion failed for input " + options.inputFile);
            options.logger.log(Level.SEVERE, "Conversion failed for input " + options.inputFile, e);
            AppUtils.exitAndCleanup(options);
        }

    }

    /**
     * Determines the next step in conversion process after CREATEYJ step.
     *
     * @param options app options
     * @param createYjTask CreateYJ process object
     * @param createMobiTask CreateMobi process object
     * @param processesStarted all the process started so far
     * @param cniToReturn Map of process queued to run after YJ-KFX complete
     *
     * @return the step which is next in conversion process after YJ-KFX completion
     */
    private static ConversionStep startPostProcessing(final ConversionOptions options, final CreateYjTask createYjTask,
            final CreateMobiTask createMobiTask, final List<ProcessTask> processesStarted,
            Map<String, ProcessTask> cniToReturn) {
        // Stays null when post-conversion is disabled, since image optimisation is then never
        // started.
        ImageOptimisationTask imageOptimisationTask = null;
        ConversionStep conversionStep = null;
        // Post Processing steps for KFX
        if (options.disablePostConversionForYJ) {
            // if post conversion is disabled for YJ, just return the CreateYJ and CreateMobi tasks
            cniToReturn.put("CREATEYJ", createYjTask);
            // With post-conversion disabled, the YJ and MOBI tasks are themselves the terminal
            // tasks the caller joins.
            cniToReturn.put("CREATEMOBI", createMobiTask);
            conversionStep = ConversionStep.CREATEYJ;
        } else {
            // start Image optimization
            Map<String, ProcessTask> cni1 = new HashMap<String, ProcessTask>();
            // Image optimisation waits on YJ creation only.
            cni1.put("CREATEYJ", createYjTask);

            imageOptimisationTask = new ImageOptimisationTask(options, cni1, options.logger, createYjTask);
            imageOptimisationTask.start();
            processesStarted.add(imageOptimisationTask);

            // put imageOptimization steps in common nonTerminated list and its result
            // will be assigned to the corresponding terminal process
            // 'Create POS MAP and LOC MAP'
            Map<String, ProcessTask> cni2 = new HashMap<String, ProcessTask>();
            // This map serves two roles: it is the predecessor set for the location-map task, and
            // it becomes the terminal set when CN conversion is allowed.
            cni2.put("CREATEMOBI", createMobiTask);
            cni2.put("IMGOPTIMISATION", imageOptimisationTask);
            conversionStep = ConversionStep.IMGOPTIMISATION;

            // With CN conversion allowed, the location-map task is never started, and the caller
            // joins MOBI creation and image optimisation directly.
            if (options.allowCNConversion) {
                // imageOptimisationTask should be in terminal list to get result
                cniToReturn.putAll(cni2);
                return conversionStep;
            }
            // The location-map task waits on both image optimisation and MOBI creation, and it is
            // the only terminal task in this branch.
            ProcessTask createPosMapLocMapTask = new CreatePosMapLocMapTask(options, cni2, options.logger,
                    imageOptimisationTask, createMobiTask);

            createPosMapLocMapTask.start();
            processesStarted.add(createPosMapLocMapTask);
            cniToReturn.put("CREATEPOSMAPLOCMAP", createPosMapLocMapTask);
            conversionStep = ConversionStep.CREATEPOSMAPLOCMAP;

        }
        return conversionStep;
    }

    /**
     * Converts the word document to epub.
     */
    private static void convertWordDocument(ConversionOptions options, ConversionReport report) throws Exception {
        // Converts the Word file into an EPUB in the conversion temp dir, then points
        // options.inputFile at that EPUB so later steps treat it as the input.
        options.logger.log(Level.FINE, "Input file is a Word document. Converting...");

        // For example, locale "fr_FR" gives "fr"; this language code goes to the converter
        // separately from the fixed metadata below.
        String language = getLanguageCode(options.locale);
        // The converter runs with this property set to libDir; it is reset only after a successful
        // conversion, because the failure path rethrows first.
        System.setProperty("YJCONVERSION_ENV_ROOT", options.libDir);

        String fileName = "word-conversion-tmpdir";
        String tmpDir = options.convTmpDir + File.separator + fileName;

        String outDir = options.convTmpDir + File.separator + "word-conversion-outdir";

        MetricsWriter metricsWriter = new MetricsWriter();

        // The publication metadata is always built with "en-US" and horizontal left-to-right
        // writing, regardless of the input's locale.
        PublicationMetadata fouoPublicationMetadata = WordToHtmlConverter.createOptions("en-US", "horizontal-lr");

        String outputEpubPath = null;
        try {

            // The temp dir and the output dir are sibling folders under convTmpDir; the metrics
            // JSON is read from the output dir afterwards.
            outputEpubPath = WordToHtmlConverter.convert(options.inputFile, fouoPublicationMetadata, outDir, tmpDir,
                    HtmlCleaner.ClientType.KPR, null, options.debug, metricsWriter, language);
            options.logger.log(Level.FINE, "Converted the Word document. Output: " + outputEpubPath);

            // Replacing inputFile means later steps see an EPUB, while originalInputFile still
            // holds the Word path for the log name and the eligibility check.
            options.inputFile = outputEpubPath;
            report.setStepStatuses(ConversionStep.WORDTOEPUB, ConversionStatus.SUCCESS);

            addWordMetrics(outDir, report, options.debug);
        } catch (Exception e) {
            // On failure, every format status is marked failed, and the word log path is attached
            // if that log exists.
            report.setStepStatuses(ConversionStep.WORDTOEPUB, ConversionStatus.FAILED);
            File logFile = new File(FilenameUtils.concat(outDir, "log_wordConversion.txt"));
            if (logFile.exists()) {
                // The word conversion log is recorded through the kindlegen log path slot, and its
                // presence also re-enables location-map generation.
                report.setKindlegenLogPath(logFile.getCanonicalPath());
                options.disableLocMapGeneration = false;
            }

            report.setMobiStatus(ConversionStatus.FAILED);
            report.setKdfStatus(ConversionStatus.FAILED);

            addWordMetrics(outDir, report, options.debug);

            // Post-processing runs here with no tasks, so the report is finalised before the
            // exception reaches runConversion's handler.
            new ConversionRunner(new ArrayList<ProcessTask>(), report, options).runPostProcessing();

            throw e;
        }
        // This reset runs only on the success path.
        System.setProperty("YJCONVERSION_ENV_ROOT", "");
    }

    /**
     * Generates the conversion log
     * 
     * @param options ConversionOptions object
     * @param report ConversionReport object
     * @param processesStarted all the process started so far
     * 
     * @throws Exception
     */
    private static void writeConversionLog(final ConversionOptions options, final ConversionReport report,
            List<ProcessTask> processesStarted) throws Exception {

        // Builds the CSV conversion log in outDir and times the work, storing the duration under
        // the ETSC latency key.
        final long startTime = System.currentTimeMillis();
        final ConversionLogWriter logWriter = new ConversionLogWriter(options.libDir, options.tmpDir, options.outDir);
        // The name comes from the original input, for example "/in/Book.docx" gives
        // "Book-ConversionLog.csv".
        String outputCsvName = FilenameUtils.getBaseName(options.originalInputFile) + "-"
                + "ConversionLog.csv";
        String pathToCsv = FilenameUtils.concat(options.outDir, outputCsvName);
        // The CSV path is given to the writer before the task results are added and the Ion-to-CSV
        // process runs.
        logWriter.writeLog(pathToCsv);

        AppUtils.addProcessResults(logWriter, processesStarted);

        final IonToCsvProcess ionToCsvProcess = new IonToCsvProcess(logWriter);
        ionToCsvProcess.run(options.debug, options.logger);

        // The report stores the CSV path even though the file is produced through the writer and
        // the process above.
        report.setCsvPath(pathToCsv);

        final long endTime = System.currentTimeMillis();
        report.addLatency(MetricKey.ETSC.getValue(), Long.toString(endTime - startTime));
    }

    /**
     * Writes a localized success or failure sentence for the MOBI step to the file path taken from
     * the step's result message; nothing is written when there is no task or no stats.
     */
    private static void writeCompletionStatus(ProcessTask createMobiS, String locale) throws IOException {
        if (createMobiS != null && createMobiS.getStats() != null) {
            StepResult res = createMobiS.getStats();
            String completionStatus = "";
            // A blank locale falls back to the JVM's default language.
            final LocalizedMessages messages = new LocalizedMessages(StringUtils.isBlank(locale) ? Locale.getDefault().getLanguage() : locale);
            // Partial success counts as success here, so that case also gets the success message.
            if (res.getStatus() == ConversionStatus.SUCCESS || res.getStatus() == ConversionStatus.PARTIALLY_SUCCESS)
                completionStatus = messages.getMessage(MessageCode.KFXGENAPP_MOBI_CONVERSION_SUCCESS);
            else
                completionStatus = messages.getMessage(MessageCode.KFXGENAPP_MOBI_CONVERSION_FAILURE);
            FileUtils.writeStringToFile(new File(res.getMessage()), completionStatus);
        }
    }

    /**
     * Adds the word metrics to the conversion report.
     *
     * @param outDir directory holding the word conversion metrics file
     * @param report conversion report
     * @param useMetricName whether the latency is keyed by metric name instead of code
     */
    private static void addWordMetrics(String outDir, ConversionReport report, boolean useMetricName)
            throws IOException, JSONException {
        // The metrics JSON is expected at a fixed name inside the word output dir; if it is
        // missing, the read throws.
        String location = outDir + File.separator + "word_to_html_metrics.json";

        String str = FileUtils.readFileToString(new File(location));
        final JSONObject json = new JSONObject(str);

        // time
        if (json.has("TimeMetrics")) {
            final JSONObject timeMetricJson = (JSONObject) json.get("TimeMetrics");
            // The latency key follows the flag, which callers pass as options.debug: the metric
            // name in debug mode, the metric code otherwise.
            String key = useMetricName ? MetricsCode.getMetricName(MetricsCode.WORD_TO_EPUB_LATENCY)
                    : MetricsCode.WORD_TO_EPUB_LATENCY.getCode();
            if (timeMetricJson.has(key)) {
            final Long timeMetricStr = timeMetricJson.getLong(key);
                // The Word latency is stored under the WORDTOEPUB step name, whichever key it was
                // read from.
                report.addLatency(ConversionStep.WORDTOEPUB.getValue(), Long.toString(timeMetricStr));
                timeMetricJson.remove(key);
            }
        }

        // The report receives an object parsed again from the original file text.
        report.setWordConversionMetrics(new JSONObject(str));

    }

    /**
     * This method copies input file to temp dir and modifies the input file path in the options.
     * @param options Conversion options
     * @param report conversion report
     * @throws Exception
     */
    private static void copySourceToTempDir(ConversionOptions options, ConversionReport report) throws Exception {
        // Copies the input into convTmpDir under its own file name, for example /in/a.epub becomes
        // convTmpDir/a.epub.
        final File source = new File(options.inputFile);
        final File destination = new File(FilenameUtils.concat(options.convTmpDir, FilenameUtils.getName(options.inputFile)));
        try {
            FileUtils.copyFile(source, destination);
        } catch (IOException e1) {
            options.logger.info("Exception while copying source to temp output directory");
            report.getKprErrors().add(ErrorCode.INTERNAL_ERROR.getCode());
            report.writeReport();
            AppUtils.exitAndCleanup(options);
        }
        // The canonical path of the copy replaces inputFile, so every later task reads the copy
        // rather than the original file.
        options.inputFile = destination.getCanonicalPath();
    }

    /**
     * Reduces a locale string to its language part, falling back to the JVM default language when
     * the locale is blank.
     */
    private static String getLanguageCode(String locale) {
        String localCode = Locale.getDefault().getLanguage();

        if (!StringUtils.isBlank(locale)) {
            int underscoreIndex = locale.indexOf('_');
            // The index must be greater than zero, so "en_US" gives "en", while "_US" or "en" is
            // kept whole.
            if (underscoreIndex > 0) {
                localCode = locale.substring(0, underscoreIndex);
            } else {
                localCode = locale;
            }
        }
        return localCode;
    }

    /**
     * True only if all four conditions hold: the count metric marks the book as reflow, YJ coach
     * conversion is on, the original extension is in reflowFileTypes, and the locale is exactly
     * "en".
     */
    private static boolean isReflowEligible(final ConversionOptions options) throws Exception {
        FileType ft = FileType.getFileTypeFromValue(AppUtils.getFileExtension(options.originalInputFile));

        // The locale test is an exact string match, so "en_US" or "EN" make the whole result
        // false.
        return hasReflowFlag(options) && options.runYjCoachConversion
                && (reflowFileTypes.contains(ft)) && options.locale.equals(Locale.ENGLISH.getLanguage());
    }

    /*
     * Find IsReflowBook value
     *
     */
    private static boolean hasReflowFlag(final ConversionOptions options) throws Exception {

        // The flag is read from the count metrics, and a missing metric means the book is not
        // treated as reflow.
        JsonElement flag = MetricsReader.readCountMetrics(options, "Html2YJSh.IsReflowBook");
        if (flag == null) {
            return false;
        } else {
            // Only the exact string "1.0" counts, so a stored "1" or "true" returns false.
            if (flag.getAsJsonPrimitive().getAsString().equals("1.0")) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Runs one command-line conversion. convertToYJ parses three positional paths and a set of hashed
 * option flags into a ReflowSettings and a ConversionConfig, then configures the shared logger. It
 * then either picks a BookConverter by input extension or runs the EPUB-to-PDF path. Its finally
 * block writes the conversion report, error log, feature info and metrics. State passes through
 * instance fields: parseInputArgs fills the paths and settings that every later step reads, and
 * writeErrorsToFile sets m_persistFile, which the finally block reads to decide whether output
 * files are deleted. The logger, ErrorReport and metrics adapter are process-wide singletons, so
 * the cleanup steps clear or reset them after use.
 */
package com.amazon.adapter.common.wrapper;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion.BookConverter;
import com.amazon.adapter.common.feature.FeatureInfoWriter;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub.EpubToPdfAdapter;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.TextUtil;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.ElapsedTimer;
import com.amazon.adapter.format.xml.XmlLanguageDetector;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.h.constants.ConversionResult;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.report.ReportWriter;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.ErrorReport;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

public class YJConverter {

    /**
     * Shared logger from MessageLoaderFactory.getInstance(); initLogger and
     * createConvReportAndDestroyLoggerThread also call getInstance() directly alongside this
     * field.
     */
    private final Logger2 m_logger = MessageLoaderFactory.getInstance();
    /**
     * Recorder captured when the object is created; writeMetricsAndDestroyMetricsIns later resets
     * the adapter, but this field is never reassigned in this class.
     */
    private MetricsRecorder m_metricsProfiler = AdapterHolder.getAdapter().getMetricsRecorder();

    /**
     * Built by parseAndUpdateCmdArguments. It stays null when parseInputArgs returns before the
     * option pass (undecodable arguments or usage printed), and convertToYJ stops on that null.
     */
    private ReflowSettings m_debuggingOptions;

    /**
     * Built after m_debuggingOptions because it copies several of its values; handed to the
     * BookConverter through setEditingMode.
     */
    private ConversionConfig m_conversionConfig;

    /**
     * Normalized first positional argument; its extension selects the converter, and its base name
     * names the text output that deleteYJ removes.
     */
    private String m_inputFile;

    /**
     * Set only after a BookConverter run that did not fail, from the YJ document's output path;
     * deleteYJ removes this file when the output is not kept.
     */
    private String m_outputFile;

    /**
     * Normalized second positional argument; created in parseInputArgs if missing, and the place
     * deleteYJ removes generated files from.
     */
    private String m_outputFolder;

    /**
     * Normalized third positional argument; deleted and recreated at startup, then receives the
     * log, conversionReport.ion, errorInfo.json, featureInfo.json and metrics.json.
     */
    private String m_tempFolder;

    /**
     * Whether the conversion output is kept in the output folder.
     *
     * Set after the error report is written: true if the output should be kept,
     * false otherwise.
     */
    private boolean m_persistFile = false;

    /**
     * This method calls methods in a specific sequence to convert the given input file to YJ.
     * @param cmdLineArgs input file, output folder, temp folder and other options for the conversion.
     */
    public void convertToYJ(String[] cmdLineArgs) throws Exception {
        // Declared outside the try so the finally block can write feature info only when a
        // converter was actually created.
        BookConverter mainConverter = null;
        try {
            //Parse the input arguments and initialize conversion properties
            parseInputArgs(cmdLineArgs);
            // Null here means parseInputArgs printed usage or could not decode the arguments;
            // returning still runs the finally block below with whatever fields were set.
            if (m_debuggingOptions == null) {
                return;
            }
            // The logger is configured only after parsing because its verbosity, tag, file name
            // and output directory all come from m_debuggingOptions and m_tempFolder.
            initLogger();

            if (!m_debuggingOptions.isEpubToPdf()) {
                // the converter is chosen based on the input file type.
                mainConverter = getAdapterForInputFile();

                // Any result other than YJ_CONVERSION_FAILED_WITH_ERRORS counts as success;
                // m_outputFile is recorded so deleteYJ can still remove it if the error report
                // later marks the run as failed.
                if (!mainConverter.getContent().equals(ConversionResult.YJ_CONVERSION_FAILED_WITH_ERRORS)) {
                    m_outputFile = mainConverter.getYjDocument().getOutputPath();
                    System.out.println("Successfully converted the file: " + m_inputFile);
                } else {
                    throw new Exception("Unable to convert the file: " + m_inputFile);
                }
            } else {
                // The extension check uses toLowerCase with the default locale, so "Book.EPUB"
                // passes; a null input path is rejected here as well.
                if (m_inputFile == null || !m_inputFile.toLowerCase().endsWith(".epub")) {
                    throw new CheckedLoggingException(
                        MessageCode.YJ_ADAPTER_EPUB_TO_PDF_CONVERSION_ERROR,
                        "--epub-to-pdf requires an EPUB input file, got: " + m_inputFile);
                }
                try {
                    // This path builds EpubToPdfAdapter directly and never assigns mainConverter,
                    // so no feature info is written for it.
                    final EpubToPdfAdapter pdfConverter = new EpubToPdfAdapter(m_inputFile,
                        m_outputFolder, m_tempFolder, m_debuggingOptions);
                    pdfConverter.convert(m_outputFolder);
                } catch (CheckedLoggingException e) {
                    // The exception's level is logged against the input file before rethrowing, so
                    // the failure is in the logger before the finally block writes the conversion
                    // report.
                    m_logger.logError(e.getLevel(), new String[] {m_inputFile});
                    throw e;
                }
            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; it is reported and not rethrown. Other throwables
            // pass through after the finally block, unless a step inside the finally block throws
            // and replaces them.
            ConversionUtils.reportConversionError(e, m_metricsProfiler, m_logger);
        } finally {

            // This must be called even if there are exceptions during conversion so that all
            // logs, including any stacktraces in exceptions are written.
            createConvReportAndDestroyLoggerThread();
            /**
             * writing the feature information to featureInfo.json file.
             */
            if (mainConverter != null) {
                // Feature info is written into the temp folder, using the document the converter
                // built.
                writeFeatureInfoToFile( mainConverter.getYjDocument(), m_tempFolder );
            }
            // Runs after the report step because writeErrorsToFile stores HTML_2YJ_SUCCESS and the
            // failure time in the recorder that this step writes out.
            writeMetricsAndDestroyMetricsIns();

            // Keep-output counts as false when the settings were never parsed.
            boolean keepOutput = (m_debuggingOptions != null) ? m_debuggingOptions.isKeepOutput()
                                                              : false;
            // Output survives when writeErrorsToFile set m_persistFile or keep-output was
            // requested. Otherwise deleteYJ removes it and throws, so a run judged failed ends in
            // an exception even when the converter itself returned.
            if (!m_persistFile && !keepOutput && m_outputFolder != null) {
                // delete the output created in the output folder
                deleteYJ(m_outputFolder, m_inputFile);
            }
        }
    }

    /**
     * This method will parse the input arguments provided at command line and initialize the debugging options and conversion config.
     * @param cmdArgs Input arguments.
     */
    private void parseInputArgs(String[] cmdArgs) throws CheckedLoggingException {

        // Read once per run; only the exact value "true" enables usage printing.
        String printUsage = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE");
        String[] otherArgs = null;
        try {
            // Marked arguments are stripped by EncodedArgsUtil before anything indexes the array;
            // a decoding failure is logged and the method returns with m_debuggingOptions still
            // null.
            otherArgs = EncodedArgsUtil.removeMarkedArgs(cmdArgs);
        } catch (UnsupportedEncodingException e) {
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL).
            	    withHelpLink("Unable to decode the args. Reason " + e.getMessage()));
            return;
        }
        // Usage is printed only when the switch is on and fewer than three arguments remain.
        // Without the switch, the three positional reads below need at least three entries.
        if (printUsage != null && printUsage.equals("true") && otherArgs.length < 3) {
            printHelpMessage();
            return;
        }
        // The first three arguments are positional: input file, output folder, temp folder.
        // FilenameUtils.normalize returns null for a path it cannot normalize, for example one
        // whose ".." climbs above the root.
        m_inputFile = FilenameUtils.normalize(otherArgs[0]);
        m_outputFolder = FilenameUtils.normalize(otherArgs[1]);
        m_tempFolder = FilenameUtils.normalize(otherArgs[2]);

        File output = new File(m_outputFolder + "/");
        File temp = new File(m_tempFolder + "/");

        // Ensure the temp folder is fresh.
        FileUtils.deleteQuietly(temp);

        // mkdirs returns false both on failure and when the directory already exists, so exists()
        // tells the two apart; only a directory still missing after mkdirs is an error.
        if (!output.mkdirs() && !output.exists()) {
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, m_outputFolder);
        }

        // The temp folder was just deleted, so here mkdirs normally creates it fresh rather than
        // reusing it.
        if (!temp.mkdirs() && !temp.exists()) {
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, m_tempFolder);
        }

        // Both option passes scan the whole array, including the three positional entries, because
        // their loops start at index 0.
        m_debuggingOptions = parseAndUpdateCmdArguments(otherArgs);

        // Reads values from m_debuggingOptions, so it must follow the settings pass.
        m_conversionConfig = getConversionConfig(otherArgs, m_debuggingOptions);
    }

    /**
     * This method will initialize the logger with input parameters provided.
     * @throws  CheckedLoggingException
     */
    private void initLogger() throws CheckedLoggingException {

        // Reset the logger before configuring it.
        m_logger.clear();

        // Console verbosity is the level from the verbosity option if one was given; otherwise it
        // is whatever ReflowSettings holds by default.
        m_logger.getConsole().setVerbose(m_debuggingOptions.getConsoleVerbosity());
        m_logger.getConsole().setTag(m_debuggingOptions.getConsoleTag());

        m_logger.getFile().setName(m_debuggingOptions.getLogFileName());
        try {
            // The logger thread writes into the temp folder. If setOutputDirectory throws
            // IOException, startLogging is never reached; the error is logged and conversion
            // continues.
            m_logger.getLoggerThread().setOutputDirectory(m_tempFolder);
            MessageLoaderFactory.getInstance().getLoggerThread().startLogging();
        } catch (IOException e) {
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL).
            	    withHelpLink("Unable to create file in temp folder. Reason : " + e.getMessage()));
        }

        //Initialize the singleton ErrorReport for the conversion.
        ErrorReport
            .getInstance(m_debuggingOptions.isDebugMode() || m_debuggingOptions.isTraceMode()
                        || m_debuggingOptions.isKeepOutput());
        // ErrorReport.getInstance gets true when debug, trace or keep-output mode is on; the
        // default instance then gets the semantic-analysis flag.
        // createConvReportAndDestroyLoggerThread later clears it with ErrorReport.reset().
        ErrorReport.getDefaultInstance()
            .setValidatedErrors(m_debuggingOptions.isSemanticAnalysis());

    }

    /**
     * Instantiates and returns the BookConverter for the input file, chosen by its extension:
     * EPUB, OPF and zip files use the EPUB adapter, HTML files the HTML adapter.
     */
    private BookConverter getAdapterForInputFile() throws CheckedLoggingException {

        // A null input path, for example one that FilenameUtils.normalize rejected, fails here
        // before any extension test.
        if (m_inputFile == null) {
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE);
        }

        final BookConverter bookConverter;

        // Locale.ENGLISH keeps case folding independent of the default locale. The "zip" and
        // HTML-family tests have no leading dot, so any name ending in those letters matches.
        // "book.XHTML" lowercases to "book.xhtml", which ends with "html" and takes the second
        // branch on its first test.
        if (m_inputFile.toLowerCase(Locale.ENGLISH).endsWith(".epub")
            || m_inputFile.toLowerCase(Locale.ENGLISH).endsWith(".opf")
            || m_inputFile.toLowerCase(Locale.ENGLISH).endsWith("zip")) {
            // EPUB, OPF and zip inputs use EpubToPdfAdapter, the same class the EPUB-to-PDF path
            // uses, here treated as a BookConverter.
            bookConverter = new EpubToPdfAdapter(m_inputFile, m_outputFolder, m_tempFolder,
                m_debuggingOptions);

        } else if (m_inputFile.toLowerCase(Locale.ENGLISH).endsWith("html")
            || m_inputFile.toLowerCase(Locale.ENGLISH).endsWith("xhtml")
            || m_inputFile.toLowerCase(Locale.ENGLISH).endsWith("xhtm")
            || m_inputFile.toLowerCase(Locale.ENGLISH).endsWith("htm")) {

            // HTML-family inputs (html, xhtml, xhtm, htm endings) go to XmlLanguageDetector.
            bookConverter = new XmlLanguageDetector(m_inputFile, m_outputFolder, m_tempFolder,
                m_debuggingOptions);
        } else {
            // Any other ending is rejected, with the input path in the message.
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE,
                m_inputFile);
        }

        // The settings are attached again after construction even though the constructor already
        // received them; the conversion config reaches the converter only through setEditingMode.
        bookConverter.setAppSettings(m_debuggingOptions);
        bookConverter.setEditingMode(m_conversionConfig);

        return bookConverter;
    }

    /**
     * This method will generate the conversion log and write into it.
     * @throws CheckedLoggingException
     */
    private void createConvReportAndDestroyLoggerThread() throws CheckedLoggingException {

        // Each of the three steps has its own catch, so a failure in one does not skip the others,
        // and dispose and ErrorReport.reset are still reached. Report-writing throwables go to
        // reportConversionError instead of escaping convertToYJ's finally block.
        try {
            ReportWriter.writeReport(m_logger, m_tempFolder, "conversionReport.ion");
        } catch (Throwable e) {
            ConversionUtils.reportConversionError(e, m_metricsProfiler, m_logger);
        }

        try {
            // The thread is asked to stop and then joined, so it has finished before the error log
            // reads the logger and the logger is disposed.
            if (m_logger.getLoggerThread().isRunning()) {
                m_logger.getLoggerThread().requestStop();
                m_logger.getLoggerThread().join();
            }
        } catch (InterruptedException e) {
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL).
            	    withHelpLink("Unable to close the log and complete the logger thread. " + e.getMessage()));
        }

        try {
            // This is where m_persistFile is decided, so it must complete before convertToYJ
            // checks that flag.
            writeErrorsToFile(m_tempFolder);
        } catch (Throwable e) {
            ConversionUtils.reportConversionError(e, m_metricsProfiler, m_logger);
        }

        // Disposal follows the error log because writeErrorsToFile still reads m_logger.
        MessageLoaderFactory.getInstance().dispose();
        MessageLoaderFactory.getInstance().clear();

        // Releases the cached errors from ErrorReport's default instance.
        ErrorReport.reset();
    }

    /**
     * Writes the metric information recorded during conversion to a metric report file in the
     * temp directory.
     */
    private void writeMetricsAndDestroyMetricsIns() {
        // Joins the temp folder and the file name with "/" directly; the folder is the one
        // parseInputArgs normalized.
        String metricsReportPath = m_tempFolder + "/" + "metrics.json";
        // Written to the temp folder, next to the logs.
        m_metricsProfiler.writeToFile(metricsReportPath);
        // Reset the metrics for the next conversion.
        AdapterHolder.getAdapter().reset();
    }

    /**
     * This method will write the feature information about the book to featureInfo.json file.
     * @param context The conversion context of the book.
     * @param outputDirectory Path of output directory, where featureInfo file will be created .
     */
    private void writeFeatureInfoToFile(ConversionContext context, String outputDirectory) {
        // Validate.notNull throws NullPointerException with this message when the directory is
        // null; this check comes before the context check, so a null folder fails even when there
        // is nothing to write.
        Validate.notNull(outputDirectory, "Output directory should not be null.");
        final File file = new File(outputDirectory, "featureInfo.json");
        // A null context means no document was produced, so no file is written.
        if (context == null) {
            return ;
        } else {
            try {
                // Write failures are logged at the debug-message code and swallowed, so the rest
                // of convertToYJ's finally block still runs.
                new FeatureInfoWriter().write( context, file);
            } catch (CheckedLoggingException | IOException e) {
                m_logger.log(MessageCode.YJ_ADAPTER_DEBUG_MESSAGE_MAX, "Exception while writing feature info file");
            }
        }
    }

    /**
     * Deletes the output files from the output folder and fails the conversion.
     */
    private void deleteYJ(String outputFolder, String inputFile) throws Exception {

        // delete the output file created in the output folder
        if (m_outputFile != null && !m_outputFile.isEmpty()) {
            final File file = new File(m_outputFile);
            // deleteQuietly does not throw on failure, and the isFile check leaves a directory
            // with the same name untouched.
            if (file.exists() && file.isFile()) FileUtils.deleteQuietly(file);
        }

        // delete the intermediate kdf file
        String kdfFilePath = FilenameUtils.concat(FilenameUtils.concat(outputFolder, "book"), "book.kdf");
        // For outputFolder "out" on a Unix-style system this resolves to out/book/book.kdf;
        // FilenameUtils.concat also normalizes the joined path.
        final File kdfFile = new File(kdfFilePath);
        if (kdfFile.exists() && kdfFile.isFile()) FileUtils.deleteQuietly(kdfFile);

        // delete the kdf file in the DB_YJ folder
        kdfFilePath = FilenameUtils.concat(FilenameUtils.concat(FilenameUtils.concat(outputFolder, "DB_YJ"), "book"), "book.kdf");
        // For the same folder this resolves to out/DB_YJ/book/book.kdf.
        final File dbKdfFile = new File(kdfFilePath);
        if (dbKdfFile.exists() && dbKdfFile.isFile()) FileUtils.deleteQuietly(dbKdfFile);

        // delete the text file in the Text_YJ folder
        final String text = FilenameUtils.concat(FilenameUtils.concat(outputFolder, "Text_YJ"), FilenameUtils.getBaseName(inputFile) + "." + "yj");
        // For input "/in/novel.epub" the base name is "novel", giving out/Text_YJ/novel.yj.
        final File textFile = new File(text);
        if (textFile.exists() && textFile.isFile()) FileUtils.deleteQuietly(textFile);

        // Thrown after the deletions, so any call that gets this far ends convertToYJ with this
        // exception out of its finally block.
        throw new Exception("Failing conversion as the file was gracefully handled");
    }

    /**
     * Sets the values for the flags which will be used for debugging.
     * @param commandLineArgs
     */
    private ReflowSettings parseAndUpdateCmdArguments(String[] commandLineArgs) {

        // Most flags go into locals and are applied only after the whole array is scanned, so for
        // an on/off pair such as addToManifest the last occurrence on the command line wins.
        final ReflowSettings debuggingOptions = new ReflowSettings();

        // Each local holds its default, and most options can only move it away from that default.
        // addToManifest and enable13r have options for both values.
        boolean addToManifest = true;
        boolean enable13r = true;
        boolean dynamicFileUpdate = false;
        boolean ignoreCleanMode = false;
        boolean ignoreXmlSpaces = false;
        boolean doConvertToRelativeBlockImageUnits = false;
        boolean relativizeLineHeight = true;
        boolean doHorizontalStyleUnitConversion = true;
        boolean doHorizontalStyleCleanup = true;
        boolean doHorizontalStyleFixup = false;
        boolean doVerticalStyleFixup = false;
        boolean enableDomEscaping = false;
        boolean relativizeFontSize = true;
        boolean doConvertToRelativeInlineImageUnits = false;
        boolean escapeWhiteSpaceSequence = false;
        boolean normalizeSpacing = true;
        boolean optimizeImages = true;
        boolean enableExtremeXmlEscaping = false;
        boolean enableStyleClustering = true;
        boolean enableElementNestingAnalysis = true;
        boolean convertTables = true;
        boolean convertLists = true;
        // No option changes this value, so setVersion always receives -1.
        int sgalInterval_in1024 = -1;
        boolean validateHtml = false;
        boolean validateHtmlAgainstDtd = false;
        boolean skipLayoutAnalysis = false;
        boolean enableBlendSpanCr = false;
        boolean enableSVD = false;
        boolean enableROC = false;
        boolean handleOffset = false;
        boolean noAnchoredMirrors = false;
        boolean disableTmps = false;

        // Collects BetaFeature values for setBookmarks; the feature option replaces it with every
        // feature when no names follow.
        List<BetaFeature> annotationList = new ArrayList<BetaFeature>();

        // Options are compared by the hash of the argument.
        for (int i = 0; i < commandLineArgs.length; i += 1) {
            // Each argument is hashed with TextUtil.md5Hex and compared with the fixed digest
            // strings below. A value argument is also hashed when the loop reaches it, unless the
            // option before it advanced i past it.
            String commandLineArg = TextUtil.md5Hex(commandLineArgs[i]);

            if ("db0e9588c0d46e16e0aea5c50287a54f".equals(commandLineArg)) {
                // The value is consumed only when setConfigTypeByName accepts it. Otherwise the next
                // argument is parsed as an option.
                if (i + 1 < commandLineArgs.length) {
                    // The value is skipped only when setConfigTypeByName returns true; a rejected
                    // value is tested as an option on the next iteration.
                    if (debuggingOptions.setConfigTypeByName(commandLineArgs[i + 1])) {
                        i += 1;
                    }
                }
            }

            if ("7acdad1e4bf31a0f144b5fb3bce4c910".equals(commandLineArg)) {
                // This option must be followed by a value; the value is read from the next slot
                // and skipped by advancing i.
                debuggingOptions.setBookAuthor(commandLineArgs[i + 1]);
                i += 1;
            }

            if ("6ffd20098b1e4e965fa0b5cdf12d45c0".equals(commandLineArg)) {
                debuggingOptions.setContinueOnFailure(false);
            }

            if ("c0f870a5c70a881386635695e866a646".equals(commandLineArg)) {
                debuggingOptions.setDebugMode(true);
            }

            if ("e862facbf4d33918677bf9b161b78e38".equals(commandLineArg)) {
                debuggingOptions.setKeepOutput(true);
            }

            if ("ff40c3883c72ec5fa16d2bf7a12ecccd".equals(commandLineArg)) {
                debuggingOptions.setTraceMode(true);
            }

            if ("42f2a91b5bc73136eb021634849718d1".equals(commandLineArg)) {
                debuggingOptions.setLenientParsing(true);
            }

            if ("8e33ed1aa84eb024a6aaf6412cff8efa".equals(commandLineArg)) {
                debuggingOptions.setSemanticAnalysis(true);
            }

            if ("81de82bac087714c1efedf84cdc2b87b".equals(commandLineArg)) {
                debuggingOptions.setStrictValidation(true);
            }

            if ("17ca64032b56b9c45289f5a1a263579d".equals(commandLineArg)) {
                debuggingOptions.setDumpStyles(true);
            }

            if ("465a48f31a564438058d9094e7f6b90a".equals(commandLineArg)) {
                // Same value pattern: the page label is the next argument, and i moves past it.
                debuggingOptions.setPageLabel(commandLineArgs[i+1]);
                i += 1;
            }

            if ("117e5a5c8c8501b9dcc699312ab43a74".equals(commandLineArg)) {
                // i is not advanced here, so on the next iteration the layout value is hashed and
                // tested against every option too.
                debuggingOptions.setRenderLayout(RenderLayout.getRenderLayout(commandLineArgs[i + 1]));
            }

            if ("33b787888cee2a1b1bad8a004cd8a14a".equals(commandLineArg)) {
                debuggingOptions.setDumpLayout(true);
            }

            if ("4219e8d4a340ddfe192b20f8544e1788".equals(commandLineArg)) {
                debuggingOptions.setDumpMetadata(true);
            }

            if ("bd923f37d8c4181a04e681d3c988f9e1".equals(commandLineArg)) {
                debuggingOptions.setDumpNavigation(true);
            }

            if ("635ab2098e8457ab7e65cbdbc8cc373".equals(commandLineArg)) {
                // Same as the layout option: the value is read without advancing i.
                debuggingOptions.setImageAnchorPosition(commandLineArgs[i + 1]);
            }

            if ("6cc428750e45a876201c67d9e584d27".equals(commandLineArg)) {
                // One option turns on all five print flags that the next five options set one at a
                // time.
                debuggingOptions.setPrintContainerMap(true);
                debuggingOptions.setPrintRegionMap(true);
                debuggingOptions.setPrintPageModelMap(true);
                debuggingOptions.setPrintContainerData(true);
                debuggingOptions.setPrintResourceData(true);
            }

            if ("df5cadfe7b633ca3f9f2e5edf07dc925".equals(commandLineArg)) {
                debuggingOptions.setPrintContainerMap(true);
            }

            if ("1401b019ab9052e514c97f08359bb8d".equals(commandLineArg)) {
                debuggingOptions.setPrintRegionMap(true);
            }

            if ("b31b720f939d8657d1503c3c704dd8e9".equals(commandLineArg)) {
                debuggingOptions.setPrintPageModelMap(true);
            }

            if ("9ecb66cfd3653b3bebca6e4891be77b5".equals(commandLineArg)) {
                debuggingOptions.setPrintContainerData(true);
            }

            if ("a8c85cbcd3252b5e7707da0af7860208".equals(commandLineArg)) {
                debuggingOptions.setPrintResourceData(true);
            }

            if ("7da1f4f6e930f335f632c2c033413dc6".equals(commandLineArg)) {
                debuggingOptions.setFailForKpr(true);
            }

            if ("8ec02c8498b289b0307229b90b3ca998".equals(commandLineArg)) {
                enableBlendSpanCr = true;
            }

            if ("6c37f451f86e130250d2baf56159dce1".equals(commandLineArg)) {
                debuggingOptions.setOutlineMode(true);
            }

            // addToManifest pairs with the next option, which sets it back to true; the later one
            // in the argument list wins.
            if ("cfe2358e79e146f85cd6bbf0ee7ff120".equals(commandLineArg)) {
                addToManifest = false;
            }
            if ("2747c847ffcbd8b64bdcb1f7bea03995".equals(commandLineArg)) {
                addToManifest = true;
            }
            // enable13r pairs with the next option in the same way.
            if ("47cc46667ace1cb76e7d4ae1f9a04061".equals(commandLineArg)) {
                enable13r = false;
            }
            if ("99644eb1e5d93d2daf1c48a31a85dc18".equals(commandLineArg)) {
                enable13r = true;
            }
            if ("a7b2706b4b2de15e964ffa1a4d2a26df".equals(commandLineArg)) {
                dynamicFileUpdate = true;
            }
            if ("e31699d9b7a05e4c7df23c492c100858".equals(commandLineArg)) {
                doConvertToRelativeBlockImageUnits = true;
            }
            if ("ffbbcf3c673a45219d50a05584afe357".equals(commandLineArg)) {
                doConvertToRelativeInlineImageUnits = true;
            }
            if ("7bfd23f3872ff017c4ebecdb0ae305e".equals(commandLineArg)) {
                relativizeLineHeight = false;
            }
            if ("64a8b99026003d26f3939bb5eb88591d".equals(commandLineArg)) {
                relativizeFontSize = false;
            }
            if ("8ce0aa2e120ad9407b776a0673309009".equals(commandLineArg)) {
                enableStyleClustering = false;
            }
            if ("6e07c2800615ebafb93f6939d990dda6".equals(commandLineArg)) {
                enableElementNestingAnalysis = false;
            }
            if ("7d5f1e683d87dc08a9b147cc77edeab8".equals(commandLineArg)) {
                doHorizontalStyleUnitConversion = false;
            }
            if ("beae9374b026226e000046845326c4d7".equals(commandLineArg)) {
                doHorizontalStyleCleanup = false;
            }
            if ("3c84fba829dbf6e7ecd80f9981c92034".equals(commandLineArg)) {
                doHorizontalStyleFixup = true;
            }
            if ("3eb64b31db89fac56e53209d72d0d6ff".equals(commandLineArg)) {
                doVerticalStyleFixup = true;
            }

            if ("ef8d243763af206c740c9f736292d6be".equals(commandLineArg)) {
                // The stylesheet path is the next argument and is skipped.
                debuggingOptions.setStyleSheetPath(commandLineArgs[i + 1]);
                i += 1;
            }

            if ("4846dc04ce8cb7618321892af3417a58".equals(commandLineArg)) {
                // LogLevel.getMessageLevel turns the text value into the console level that
                // initLogger later applies.
                debuggingOptions.setConsoleVerbosity(LogLevel.getMessageLevel(commandLineArgs[i + 1]));
                i++;
            }

            if ("67ebca2500d014f8d17b9f049ca9326b".equals(commandLineArg)) {
                enableDomEscaping = true;
            }
            if ("694686ff3d7bc584310eede6e6ba88bf".equals(commandLineArg)) {
                escapeWhiteSpaceSequence = true;
            }
            if ("ae600e323d506b87e1d01f45158eb8bd".equals(commandLineArg)) {
                normalizeSpacing = false;
            }
            if ("32505008eccb9d53f377be3f11445ae8".equals(commandLineArg)) {
                optimizeImages = false;
            }
            if ("b9a0bd884962d6764db5ca9b83933831".equals(commandLineArg)) {
                convertTables = false;
            }
            if ("a90c10d90f4cab373f8fb7c97496f97d".equals(commandLineArg)) {
                convertLists = false;
            }
            if ("8722bc736a4a59748afcea8a7d472c39".equals(commandLineArg)) {
                enableExtremeXmlEscaping = true;
            }

            if ("f3518c579cba468c48230e48b22eab87".equals(commandLineArg)) {
                debuggingOptions.setPreserveIds(true);
            }

            if ("dda591ab2aba5c1a072df3e371751310".equals(commandLineArg)) {
                validateHtml = true;
            }
            if ("92019fcda25367fa119ce1d5310d0010".equals(commandLineArg)) {
                validateHtmlAgainstDtd = true;
            }
            if ("1f39268e6ddb0d6299404cd1ba65e467".equals(commandLineArg)) {
                skipLayoutAnalysis = true;
            }
            if ("fafde9533a788b28de877a2d05450d66".equals(commandLineArg)) {
                disableTmps = true;
            }

            if ("31491818b51b6312ffe19faa7fdf8585".equals(commandLineArg)) {
                debuggingOptions.setAnalyzeFonts(true);
            }

            if ("908e4d6e6df2ee1843e837c0e0a8fdc".equals(commandLineArg)) {
                ignoreCleanMode = true;
            }
            if ("edaa447d0210e0ba889ef1ad056aef1a".equals(commandLineArg)) {
                ignoreXmlSpaces = true;
            }

            if ("a35d034c59573708c16119eb3341e109".equals(commandLineArg)) {
                debuggingOptions.setQuickMode(true);
            }

            if ("676a1cc6e16267837802fe633a6d94f3".equals(commandLineArg)) {
                enableSVD = true;
            }
            if ("a1d293f59aa4c34417890bc1cdc58417".equals(commandLineArg)) {
                enableROC = true;
            }
            if ("77222037ac3149d374d3bf08e4040efa".equals(commandLineArg)) {
                noAnchoredMirrors = true;
            }
            if ("24c26f3dde1ee164c4d145be7b8dacd4".equals(commandLineArg)) {
                handleOffset = true;
            }

            if ("85b9486c76d1199c42bea546830eb26f".equals(commandLineArg)) {
                debuggingOptions.setAutoCrop(true);
            }

            if ("da50b96ff29534d8796663fe0c497943".equals(commandLineArg)) {
                debuggingOptions.setCompressImages(true);
            }

            if ("f4de12cfedd2b900fdeb2299117621c5".equals(commandLineArg)) {
                // Log directory value consumed from the next slot.
                debuggingOptions.setLogDirectory(commandLineArgs[i + 1]);
                i++;
            }

            if ("6adb5066ab3a5cfae164777a0731e63".equals(commandLineArg)) {
                // Input DOM path value consumed from the next slot.
                debuggingOptions.setInputDomPath(commandLineArgs[i + 1]);
                i++;
            }

            if ("da72110f63d3fac453f337d98bb4e12d".equals(commandLineArg)) {
                debuggingOptions.setDryRun(true);
            }

            if ("a2e95f35f6e766989929a03560e65545".equals(commandLineArg)) {
            	debuggingOptions.setAccessibilityCheck(true);
            }

            if ("814b702ecf8da3e001ee5baa1b25e29e".equals(commandLineArg)) {
            	debuggingOptions.setDumpGlyphs(true);
            }

            if ("5ccbfa6c059417e91db52c72e968e22d".equals(commandLineArg)) {
            	debuggingOptions.setDumpHyphenation(true);
            }

            if ("fe6747e5e8f9f0363c6209c5f99aae56".equals(commandLineArg)) {
            	debuggingOptions.setDumpLinks(true);
            }

            // features can be added individually; without names all features are used
            int infoPos = 1;
            // Consumes following arguments until one starts with "-" or the array ends, and skips
            // names BetaFeature does not recognize. For args [opt, "a", "b", "-x"] at i = 0,
            // infoPos goes from 1 to 3, i advances by 2, and the loop's own increment resumes at
            // "-x".
            if ("7d56ed4ca1f8f26e568138afed66346e".equals(commandLineArg)) {
                boolean infoDefault = true;
                while (i + infoPos < commandLineArgs.length
                    && !commandLineArgs[i + infoPos].startsWith("-")) {
                    infoDefault = false;
                    final BetaFeature feature =
                        BetaFeature.getFeatureByName(commandLineArgs[i + infoPos]);
                    infoPos += 1;
                    if (feature != null) {
                        annotationList.add(feature);
                    }
                }
                i += (infoPos - 1);
                if (infoDefault) {
                    // With no names after the option, every BetaFeature value replaces whatever
                    // earlier occurrences had gathered.
                    annotationList = Arrays.asList(BetaFeature.values());
                }
            }

            if ("e8ed8d697c11dbe128aed40f7a7bf7ef".equals(commandLineArg)) {
                // The title is lowercased with Locale.ENGLISH and stored in both the settings and
                // the logger; i is not advanced, so the title is then tested as an option too.
                final String bookTitle = commandLineArgs[i + 1].toLowerCase(Locale.ENGLISH);
                debuggingOptions.setBookTitle(bookTitle);
                m_logger.setBookTitle(bookTitle);
            }

            if ("f95e1a68c7d43fcc138f2f8a39771293".equals(commandLineArg)) {
            	debuggingOptions.setDumpFonts(true);
            }

            if ("3569c56e8028d883200aa3708372efd9".equals(commandLineArg)) {
            	debuggingOptions.setDumpJson(true);
            }

            if ("60c281e32d0410762d305ba630454c6e".equals(commandLineArg)) {
            	debuggingOptions.setDumpKeys(true);
            }

            if ("45050dff5445c835a3c3f62d298f6c95".equals(commandLineArg)) {
            	debuggingOptions.setDumpDom(true);
            }

            if ("2ad3d6e3a4b98e7d65d16fc136c349c9".equals(commandLineArg)) {
            	debuggingOptions.setDumpFeatures(true);
            }

            if ("d0a6188f285af2d97c4cd7cf1ef79f98".equals(commandLineArg)) {
            	debuggingOptions.setDumpGraph(true);
            }

            if ("580a3e1e63da89e0df78ed8278e7fcbd".equals(commandLineArg)) {
            	debuggingOptions.setDumpEvents(true);
            }

            if ("f3ecfccd2e848952d351815201065d10".equals(commandLineArg)) {
            	debuggingOptions.setDumpHierarchy(true);
            }

            if ("7f9311ce9df6a5256a156c273745ed26".equals(commandLineArg)) {
            	debuggingOptions.setDumpJoins(true);
            }

            if ("9120145381ba8b2d6ab697f99521583c".equals(commandLineArg)) {
            	debuggingOptions.setDumpMarkers(true);
            }
        }

        // Rejects turning off horizontal unit conversion while cleanup or fixup stays on. Cleanup
        // defaults to true, so turning off unit conversion alone throws unless cleanup is also
        // turned off.
        if ((doHorizontalStyleFixup || doHorizontalStyleCleanup) && !doHorizontalStyleUnitConversion) {
            throw new IllegalArgumentException(
                "--skip-horizontal-style-unit-conversion and --do-horizontal-style-fixup can not be provided together.");
        }

        debuggingOptions.setAddToManifest(addToManifest);
        debuggingOptions.setEnable13r(enable13r);
        debuggingOptions.setDynamicFileUpdate(dynamicFileUpdate);
        debuggingOptions.setIgnoreCleanMode(ignoreCleanMode);
        debuggingOptions.setIgnoreXmlSpaces(ignoreXmlSpaces);
        debuggingOptions.setConvertToRelativeBlockImageUnits(doConvertToRelativeBlockImageUnits);
        debuggingOptions.setLineHeightRelativized(relativizeLineHeight);
        debuggingOptions.setFontSizeRelativized(relativizeFontSize);
        debuggingOptions.setStyleClustering(enableStyleClustering);
        debuggingOptions.setElementNestingAnalysis(enableElementNestingAnalysis);
        debuggingOptions.setHorizontalStyleCleanup(doHorizontalStyleCleanup);
        debuggingOptions.setHorizontalStyleFixup(doHorizontalStyleFixup);
        debuggingOptions.setVerticalStyleFixup(doVerticalStyleFixup);
        debuggingOptions.setHorizontalStyleUnitConversion(doHorizontalStyleUnitConversion);
        debuggingOptions.setDomEscaping(enableDomEscaping);
        // Legacy mode and preview mode are set to false whatever the arguments say.
        debuggingOptions.setLegacyMode(false);
        debuggingOptions.setConvertToRelativeInlineImageUnits(doConvertToRelativeInlineImageUnits);
        debuggingOptions.setEscapeWhiteSpaceSequence(escapeWhiteSpaceSequence);
        debuggingOptions.setSpacingNormalization(normalizeSpacing);
        debuggingOptions.setImageOptimization(optimizeImages);
        debuggingOptions.setVersion(sgalInterval_in1024);
        debuggingOptions.setExtremeXmlEscaping(enableExtremeXmlEscaping);
        debuggingOptions.setTableConversion(convertTables);
        debuggingOptions.setListConversion(convertLists);
        debuggingOptions.setValidateHtml(validateHtml);
        debuggingOptions.setBlendSpanCr(enableBlendSpanCr);
        debuggingOptions.setSvdEnabled(enableSVD);
        debuggingOptions.setRocEnabled(enableROC);
        debuggingOptions.setNoAnchoredMirrors(noAnchoredMirrors);
        debuggingOptions.setHandleOffset(handleOffset);
        // The BetaFeature list gathered above is passed on through setBookmarks.
        debuggingOptions.setBookmarks(annotationList);
        debuggingOptions.setValidateHtmlAgainstDtd(validateHtmlAgainstDtd);
        debuggingOptions.setSkipLayoutAnalysis(skipLayoutAnalysis);
        debuggingOptions.setDisableTmps(disableTmps);
        debuggingOptions.setPreviewMode(false);

        return debuggingOptions;
    }

    /**
     * Builds the conversion config from the command line arguments and the debugging options.
     *
     * @param commandLineArgs
     *            array of arguments to the conversion app.
     * @param rs debugging options parsed from the same arguments
     * @return the conversion config
     */
    private ConversionConfig getConversionConfig(String[] commandLineArgs, ReflowSettings rs) {
        // Stays null unless the config-type option appears; after the loop it falls back to
        // REFLOWABLE_INGESTION.
        ConversionConfig configSettings = null;

        // Boxed Booleans separate "option absent" (null, config default left alone) from "option
        // present".
        Boolean sidecarFlag = null;
        Boolean catalogFlag = null;
        Boolean jpgFlag = null;
        boolean graphBasedMkdn = false;
        boolean multFontHandler = false;
        boolean mergeAdjacentSpans = false;
        boolean keepEmptyParagraphs = false;
        // No option changes this value, so the config always gets true for dynamic blank.
        boolean dynamicBlank = true;
        boolean clearCssHandler = false;
        // Stays 0 unless a positive integer follows the bookmark-version option.
        int bookmarkVersion = 0;

        for (int i = 0; i < commandLineArgs.length; i += 1) {
            String commandLineArg = TextUtil.md5Hex(commandLineArgs[i]);

            if ("8100ee168ff98c6d7702829781c95bdc".equals(commandLineArg)) {
                // The option needs a value. A later occurrence builds a new config that replaces
                // the earlier one; the flags are applied only after the loop, so none are lost.
                final String configStr = commandLineArgs[i + 1];
                i += 1;
                configSettings = new ConversionConfig(ConversionConfig.ConfigType.getConversionConfigType(configStr));
            }

            if ("1c4abbf56b75a08510b5d4d367fbd83".equals(commandLineArg)) {
                sidecarFlag = true;
            }

            if ("c23c8c4f0d8fe56b3e75a9c7d8b38613".equals(commandLineArg)) {
                catalogFlag = true;
            }

            if ("8b62ec493a9001c458293728602f3be1".equals(commandLineArg)) {
                jpgFlag = true;
            }

            if ("b343cded25e55c106a5d14e6f614a73".equals(commandLineArg)) {
                graphBasedMkdn = true;
            }

            if ("bd12aaaa57a77c6c42a1d884b474faa8".equals(commandLineArg)) {
                clearCssHandler = true;
            }

            if ("537ec1303642969c0dd4be11df17e92".equals(commandLineArg)) {
                multFontHandler = true;
            }

            if ("94785f67edf78b623120c24b26640364".equals(commandLineArg)) {
                mergeAdjacentSpans = true;
            }

            if ("f29021236d61d0fb0b783a88ac9c1354".equals(commandLineArg)) {
                keepEmptyParagraphs = true;
            }

            if ("f1bd0879e4a431661771a57cca928c66".equals(commandLineArg)) {
                try {
                    // The value is consumed only if it parses to a positive int, so "0" or "-3"
                    // leaves i and bookmarkVersion unchanged, and the next iteration tests that
                    // value as an option. Non-numeric text raises NumberFormatException, which is
                    // logged with the offending value. When the option is last, the bounds check
                    // skips parsing entirely.
                    if (i + 1 < commandLineArgs.length && 0 < Integer.parseInt(commandLineArgs[i+1])) {
                        i += 1;
                        bookmarkVersion = Integer.parseInt(commandLineArgs[i]);
                    }
                } catch (NumberFormatException e) {
                    m_logger.log(MessageCode.YJ_ADAPTER_ARGUMENT_DICTIONARY_RULE_COUNT_ERROR,
                        ConversionUtils.stackTraceToString(e), commandLineArgs[i + 1]);
                }
            }
        }

        if (configSettings == null) {
            configSettings = new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION);
        }
        if (sidecarFlag != null) {
            // Each flag option, when present, stores the negation, so giving the option disables
            // the matching feature in the config.
            configSettings.setSidecarEnabled(!sidecarFlag);
        }
        if (catalogFlag != null) {
            configSettings.setCatalogEnabled(!catalogFlag);
        }
        if (jpgFlag != null) {
            configSettings.setJpgEnabled(!jpgFlag);
        }
        configSettings.setGraphBasedMarkdown(graphBasedMkdn);
        configSettings.setMultiFontHandling(multFontHandler);
        configSettings.setMergeAdjacentSpans(mergeAdjacentSpans);
        configSettings.setClearCssHandling(clearCssHandler);
        configSettings.setKeepEmptyParagraphs(keepEmptyParagraphs);
        configSettings.setDynamicBlank(dynamicBlank);
        configSettings.setKeepEmptyParagraphs(keepEmptyParagraphs);
        configSettings.setBookmarkVersion(bookmarkVersion);
        // Printing the page model map turns optimization off; otherwise the config keeps its own
        // default.
        if (rs.isPrintPageModelMap()) {
            configSettings.setOptimizationEnabled(false);
        }
        // These three values come from the settings pass, which is why m_debuggingOptions must
        // exist before this method runs.
        configSettings.setHandleOffset(rs.isHandleOffset());
        configSettings.setCompressImages(rs.isCompressImages());
        configSettings.setRelativeEnabled(rs.isRelativeEnabled());

        return configSettings;
    }

    /**
     * Writes errorInfo.json into the given folder, decides from the result whether the output is
     * kept by setting m_persistFile, and records the success metric and timing.
     */
    private void writeErrorsToFile(String errorsFolder) {
        // This recorder receives the error-log failure count and the timing entry; the success
        // value goes to m_metricsProfiler.
        final MetricsRecorder profiler = AdapterHolder.getAdapter().getMetricsRecorder();

        final File file = new File(errorsFolder + File.separator + "errorInfo.json");
        // The timer starts before the error log is written, so WRITE_CONVERSION_LOGS covers the
        // write and the decision below.
        ElapsedTimer timer = new ElapsedTimer();

        boolean wroteLogs = false;
        try {
            // wroteLogs stays false if writeErrorLog throws; the throwable is logged as a stack
            // trace and counted under WRITE_ERROR_LOGS by its simple class name.
            wroteLogs = ReportWriter.writeErrorLog(m_logger, file);
        } catch (Throwable e) {
            m_logger.log(MessageCode.YJ_ADAPTER_STACKTRACE, ConversionUtils.stackTraceToString(e));
            profiler.recordError(MetricName.WRITE_ERROR_LOGS, e.getClass().getSimpleName());
        }

        // The output is kept when the converter result is successful and the error report has all
        // errors; otherwise it is kept only if no error log was written.
        if(ConversionContext.getInstance() != null && ConversionContext.getInstance().getConverterResult() != null && ConversionContext.getInstance().getConverterResult().isEnabled() && ErrorReport.getDefaultInstance().hasAllErrors()) {
            // The null checks let this branch be evaluated safely when no context instance or
            // converter result exists, in which case the else branch decides.
            m_persistFile = true;
        } else {
            // A failed error-log write leaves wroteLogs false, so in this branch it counts the
            // same as writing nothing, and the output is kept.
            m_persistFile = !wroteLogs;
        }

        if (!m_persistFile) {
            // A discarded run records success 0.0 and stores the report's elapsed milliseconds
            // under the metric name that getConversionErrorCode derives from CONVERSION.
            m_metricsProfiler.setValue(MetricName.HTML_2YJ_SUCCESS, 0.0);
            m_metricsProfiler.setTime(
                ConversionUtils.getConversionErrorCode(MetricName.CONVERSION),
                ReportWriter.getStats().getElapsedMillis());
        } else {
            m_metricsProfiler.setValue(MetricName.HTML_2YJ_SUCCESS, 1.0);
        }

        // Elapsed time since the timer was created at the start of this method.
        profiler.setTime(MetricName.WRITE_CONVERSION_LOGS, timer.elapsedMillis());
    }

    /**
     * Decrypts and prints the usage text with the key and init vector from the environment.
     */
    private void printHelpMessage() throws CheckedLoggingException {
        // The key and IV both come from the environment as Base64; if either is unset, nothing is
        // printed and no error is raised.
        String amzUsageKey = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_ENCRYPTION_KEY");
        String amzUsageIV = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_INIT_VECTOR");
        if (amzUsageKey == null || amzUsageIV == null) {
            return;
        }

        // Base64 decoding of malformed input throws IllegalArgumentException; it runs before the
        // try, so the exception reaches the caller.
        byte[] rawKey = Base64.getDecoder().decode(amzUsageKey);
        byte[] initVector = Base64.getDecoder().decode(amzUsageIV);
        // The key bytes are wrapped twice, first here and again from getEncoded() inside the try;
        // both specs carry the same bytes.
        SecretKey originalKey = new SecretKeySpec(rawKey, 0, rawKey.length, "AES");

        try {
            // GCM with a 128-bit authentication tag; the decoded IV bytes serve as the nonce.
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, initVector);
            SecretKeySpec secretKey = new SecretKeySpec(originalKey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            String encryptedMessageHex = "D99BE7747251FFC4AFE46F3CE6F21E43D6529DD9CCB16F383C2DC11C8A8A43A58E9A83135FEF321458FA9A78AC83733EB571F4ECFB9367695615A4A01A408273097952C013DFA48D7C1E9FAF72BF64EC78AD5F1FEBFE0C828748856B6DE2DA8EFF99E2D6BD5A4043342E85800CF78209BD8CDABDAF91CFB81CD0E52F9CCBFBF990B0FA1B47ED086A2CCF4A763C5840D6CD605E0B8AF978D9BC067D15F89530328BE10ADA4DB14292361A8DB5DF7603AABDE3123405CC636B2CB48DA856C2078AE03D66D2108E72AE45865D308B4F6401D1E30103D0FD089D5FBB3B3B2DBE0D662869C610A5C95613D30FBB402C904648F31E94C5AFA97432E73EA84F20BF4E225504B8B62AE1F3A447AA385E95F0D410AC39E86775DF6080EE4583536496D6D1CD7DE1C6B755562BC26C6B81266FC69CC99A4D2DB9D18721389D9DFBEFE474634989F81CA3F3B1428689C4C2BD6E79EE1AB80246D37EF9DC7F3344E230FEB74CBB44D87BB30B9E9443DD11F2EFD6DBD5539A96A89A70251779E55F2AABBF550460C45D49BF7319F58709145FA84AAB8CCE6E7DAE15C92AF47D5956751C2CDBB2C1875685105F05D18C77751195C81A8FC1F8592146DBF703878993283984BD21C5BA93996065DCA40EFFFB5C3391834825D63C678F9EF0E1FD5B001ABE4A5E3E473F04C6071A2283EEED37E9331B6E9E605EDDAF46E7B4A4D754C34216FCD9E9A3C1FEC229798AF0F037614045F17CA7FC3699B323CD2B85491C936B05AF6D9DDDD720D7E2A7CD4C1D599BE6F8D899DBA727F8EA9706597600B39107F51EBFE7629010B104549DE3B3920E13F173AD8F30A24A5738B2C2921C3519192D546B6D8652A763D9A75CC6097364716D7DA5E34B23222922240223A9456786CD92FB3E18565B4E83BE1741A59AC366A6D11AA97A471A8EC36FF9ECAC244732867BCEF64F34AB3C9E5DB8AF883D539EF4061F64EBF454233C7ED443E1DB9E21300120BD417640C5937177B519761E1A1C8340348941D31ADC209696656B7ACBB8A0D3129BEFBD4116B6DE97C5E9D9D3B5ABEB10A65B888493A7749689F25F299EC67C85EFBC97422103CAA46549B1525CB9F9ED9F1FA4EC9007EA6465C638F0C44AA1A6EFD7387B6672E629030BD687E31A2A31D31005C5A48DA92E007642301C11B9C35AB00A91EC4FA13CEE016DA52F4E56659D3817FFDC6F0E62CFA6BF1077829EE795FB9254F569CD68CE2371999BB09D29E3AED96B357709DFBAD7DD90";
            // Hex text is turned into the ciphertext bytes; doFinal then checks the GCM tag and
            // throws AEADBadTagException if the key, IV or data do not match.
            byte[] encryptedMessage = DatatypeConverter.parseHexBinary(encryptedMessageHex);

            // A key of unsupported length raises InvalidKeyException, a checked exception, which
            // ends in the logging branch below.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] plainText = cipher.doFinal(encryptedMessage);
            // The decrypted bytes are decoded as UTF-8 text and printed to standard output.
            String helpMessage = new String(plainText, "UTF-8");
            System.out.println(helpMessage);

        } catch (RuntimeException cle) {
            // Runtime exceptions are rethrown unchanged; only checked exceptions from the cipher
            // steps are logged and swallowed.
            throw cle;
        } catch (Exception e) {
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL).withHelpLink("Error while printing the usage. Reason : " + e.getMessage()));
        }
    }
}

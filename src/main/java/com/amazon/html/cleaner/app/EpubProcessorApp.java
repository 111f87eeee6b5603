/*
 * Command-line entry point that strips marked arguments, reads three positional paths, parses the
 * remaining arguments into ConversionOptions and runs an EpubProcessor with them. Failures are
 * logged rather than rethrown. A finally block then writes an Ion report into the temp root,
 * writes a JSON log beside it and flushes the logger, after success or after either caught
 * failure.
 */
package com.amazon.html.cleaner.app;

import static com.amazon.conversion.errors.MessageCode.EPUB_PROCESSOR_FAILED;
import static com.amazon.conversion.errors.MessageCode.EPUB_PROCESSOR_GENERAL_INFO;
import static com.amazon.conversion.errors.MessageCode.EPUB_PROCESSOR_PARSING_FAILED;
import static com.amazon.conversion.errors.MessageCode.YJ_ADAPTER_STACKTRACE;
import static com.amazon.conversion.errors.MessageCode.YJ_PROCESS_EPUB_DEBUG;

import com.cli.args.ArgumentParser;
import com.amazon.logging.report.ReportWriter;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.text.style.TextStyle;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public final class EpubProcessorApp {
    /**
     * Sizes only the placeholder array; the array actually used is the one returned by
     * removeMarkedArgs, and its length drives the option loop.
     */
    private static final Integer argCount = Integer.valueOf(10);

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private static final String reportFileName = "epubProcessorReport.ion";

    private EpubProcessorApp() {

    }

    public static void main(String[] args) throws CheckedLoggingException {

        String[] argsArr = new String[argCount];

        try {
            argsArr = EncodedArgsUtil.removeMarkedArgs(args);
        } catch (UnsupportedEncodingException eX) {
            // Execution continues after this log, with argsArr still the preallocated array of
            // argCount null entries.
            LogUtil.log(EPUB_PROCESSOR_FAILED, new String[]{"Arguments could not decoded"});
        }

        // Positions are fixed: 0 is the input HTML directory, 1 the output EPUB path, and 2 the
        // temp root that also receives the reports; FilenameUtils.normalize collapses . and ..
        // segments.
        String inputHtmlDirAbsPath = FilenameUtils.normalize(argsArr[0]);
        String outputEpubAbsPath = FilenameUtils.normalize(argsArr[1]);

        String tempRootDirAbsPath = FilenameUtils.normalize(argsArr[2]);

        ConversionOptions options = new ConversionOptions();
        ArgumentParser argParser = new ArgumentParser(options);
        List<String> optionArgs = new ArrayList<>();
        // Every argument after the third goes to the option parser, e.g. [in, out, tmp,
        // --removeNCX, --clientId, KDP] yields [--removeNCX, --clientId, KDP].
        for (int i = 3; i < argsArr.length; i++) {
            optionArgs.add(argsArr[i]);
        }
        argParser.parse(optionArgs.toArray(new String[optionArgs.size()]));
        String outputFormat = options.getOutputFormat();
        if (outputFormat == null) {
            outputFormat = "epub";
        }
        Boolean removeBrokenNCXEntries = options.isRemoveBrokenNcxEntries();
        Boolean removeNCX = options.isRemoveNcx();
        Boolean disableJsoupHtmlCleaner = options.isDisableJsoupHtmlCleaner();
        String clientId = options.getClientId();
        String languageCode = options.getLanguageCode();

        try {
            logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Started processing");
            EpubProcessor epubProcessor = new EpubProcessor(inputHtmlDirAbsPath, outputEpubAbsPath, tempRootDirAbsPath, outputFormat, removeBrokenNCXEntries, removeNCX, disableJsoupHtmlCleaner, clientId, languageCode);
            epubProcessor.run();
            logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Finished processing");
        } catch (CheckedLoggingException cX) {
            logger.log(cX.getLevel(), cX.getCategory(), cX.getArgs());
            LogUtil.log(cX.getLevel(), cX.getCategory(), cX.getArgs());
            return;
        } catch (Exception ex) {
            logger.error(EPUB_PROCESSOR_PARSING_FAILED);
            logger.debug(YJ_ADAPTER_STACKTRACE, CheckedLoggingException.stackTraceToString(ex));
            try {
                // Diagnostics only: resolves a text style for the input directory and logs its
                // family, size, color and style with the path, joined by "/ "; any failure here is
                // itself just logged at debug.
                TextStyle textstyle = SourceMap.getInstance().createSource(new File(inputHtmlDirAbsPath)).resolve();
                String params = textstyle.getFamily() + "/ " + textstyle.getSize() + "/ " +
                        textstyle.getColor() + "/ " + textstyle.getStyle() + "/ " + inputHtmlDirAbsPath;
                logger.debug(YJ_PROCESS_EPUB_DEBUG, params);
            } catch (Exception styleEx) {
                logger.debug(YJ_ADAPTER_STACKTRACE, CheckedLoggingException.stackTraceToString(styleEx));
            }
            return;
        } finally {

            // Runs after success and after both catch blocks return; a PublisherException from the
            // report only produces an info line, so the JSON log is still written.
            logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Writing output logs");

            try {
                ReportWriter.writeReport(logger, tempRootDirAbsPath, reportFileName);
            } catch (PublisherException e) {
                logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Writing Failure Report Failed!!");
            }

            writeJsonLog(tempRootDirAbsPath);
        }
    }

    /**
     * @param outputLogPath the root path, the logs will be written to
     */
    public static void writeJsonLog(String outputLogPath) {

        // The log goes to epubProcessorLog.json inside the given directory; an IOException is
        // logged at debug and the logger is flushed either way.
        String logPathStr = FilenameUtils.concat(outputLogPath, "epubProcessorLog.json");
        File logPathFile = new File(logPathStr);

        try {
            ReportWriter.writeJsonLog(logger, logPathFile);
        } catch (IOException ioe) {
            logger.debug(YJ_ADAPTER_STACKTRACE, CheckedLoggingException.stackTraceToString(ioe));
        }

        logger.flush();
    }

}

package com.amazon.logging.report;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageFormatter;
import com.amazon.messages.LocalizedMessages;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.PublisherMessage;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.text.style.TextStyle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes what a Logger2 recorded during a run: the message report (a message store file that the
 * later steps read back, one message a code with its English text and source location) and the
 * JSON logs.
 */
public class ReportWriter {

    /**
     * Shared by all calls; its start time is taken when this class is first loaded.
     */
    private static final Stats STATS = new Stats();

    /**
     * Writes the error, warning and info messages to DIRECTORY/FILENAME as a message store. Each
     * message keeps its numeric code, zero-padded, as its code and source text, which is how the
     * report's readers find the code again.
     */
    public static void writeReport(Logger2 logger, String directory, String fileName) throws PublisherException {
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();
        MessageStore store = sdk.createMessageStore();
        LocalizedMessages texts = logger.getLocalizedMessages();
        for (ConversionMessage message : logger.getRecorder().getMessages()) {
            PublisherMessage entry;
            LogLevel level = message.getLevel();
            // The same padded code serves as the message code and as its source text.
            String code = MessageFormatter.padNumericCode(message.getNumericCode());
            if (level == LogLevel.ERROR) {
                entry = store.createErrorMessage(code);
            } else if (level == LogLevel.WARNING) {
                entry = store.createWarningMessage(code);
            } else if (level == LogLevel.INFO) {
                entry = store.createInfoMessage(code);
            } else {
                // Levels other than error, warning and info are left out of the report.
                continue;
            }
            TextStyle location = message.getSourceLocation();
            entry.setMessage(MessageFormatter.fillLocationPlaceholders(texts.getMessage(message.getCode()), location,
                    message.getArgs()));
            entry.setSourceText(code);
            if (location != null && location.getFamily() != null) {
                // The style's family and size serve as the file name and line number of the
                // location.
                entry.setSourceLocation(
                        store.createFileNameLineNumberBasedSourceLocation(location.getFamily(), location.getSize()));
            }
            store.addMessage(entry);
        }
        sdk.getSerializerFactory().createSerializer().serialize(store, new File(directory, fileName).getPath());
        // Called on each report, so the elapsed time runs to the last one written.
        STATS.stop();
    }

    public static void write(Logger2 logger, String directory, String fileName) throws PublisherException {
        writeReport(logger, directory, fileName);
    }

    /**
     * Writes the error-level messages to FILE as JSON, when there are any.
     *
     * @return whether there were errors to write
     */
    public static boolean writeErrorLog(Logger2 logger, File file) throws IOException {
        List<ConversionMessage> errors = logger.getErrorState().getMessages();
        // When there are no errors, no file is written and any existing one is left alone.
        if (errors.isEmpty()) {
            return false;
        }
        write(logger, errors, file);
        return true;
    }

    /**
     * Writes every message of the run to FILE as JSON.
     */
    public static void writeJsonLog(Logger2 logger, File file) throws IOException {
        write(logger, logger.getRecorder().getMessages(), file);
    }

    private static void write(Logger2 logger, List<ConversionMessage> messages, File file) throws IOException {
        JSONArray entries = new JSONArray();
        for (ConversionMessage message : messages) {
            JSONObject entry = new JSONObject();
            entry.put("code", message.getStringCode());
            entry.put("level", message.getLevel().getLogLevelName());
            // Uses logger.format, so the JSON text carries the prefix and help link, which the
            // report text leaves out.
            entry.put("message", logger.format(message));
            entries.put(entry);
        }
        JSONObject log = new JSONObject();
        // A missing title is written as "".
        log.put("book", logger.getBookTitle() == null ? "" : logger.getBookTitle());
        log.put("messages", entries);
        // Indented by two spaces; an existing file is overwritten.
        FileUtils.writeStringToFile(file, log.toString(2), StandardCharsets.UTF_8);
    }

    public static Stats getStats() {
        return STATS;
    }

    /**
     * The time from the start of the run to the last report written.
     */
    public static class Stats {
        private final long start = System.currentTimeMillis();
        private long end = start;

        void stop() {
            end = System.currentTimeMillis();
        }

        public long getElapsedMillis() {
            return end - start;
        }
    }
}

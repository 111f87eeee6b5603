package com.amazon.logging;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.messages.LocalizedMessages;
import com.amazon.text.style.TextStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The instance logger that every conversion step logs through (one a process, from
 * MessageLoaderFactory). It records each message of the run, prints it to the console and hands it
 * to the logger thread, which writes the log file. A message comes out as its prefix, e.g.
 * "Warning:W10001: ", and its localized text with the arguments filled in.
 */
public class Logger2 implements Logger, MessageLogger, MessageLoader, EventLogger {

    private final LocalizedMessages localizedMessages;
    private final ConversionOptions config = new ConversionOptions();
    /** Every message of the run, in the order logged. */
    private final ConversionMessageLog recorder = new ConversionMessageLog();
    /** The error-level messages since the last clear. */
    private final ConversionMessageLog errorState = new ConversionMessageLog();
    private final Console console = new Console();
    private final LogFile file = new LogFile();
    /**
     * Not final: dispose swaps in a new thread, since a Java thread cannot be started twice.
     */
    private LoggerThread loggerThread = new LoggerThread(file);
    private File sourceFile = new File("");
    private String bookTitle;

    public Logger2(String locale) {
        this.localizedMessages = new LocalizedMessages(locale);
    }

    /**
     * Records the message and, when its level passes the configured one or it is forced, writes it
     * to the console and the log file.
     */
    public void log(ConversionMessage message) {
        // Every message is recorded whatever its level, so reports include messages that the
        // console and the file filter out.
        recorder.add(config.getFormat(), message);
        if (message.getLevel() == LogLevel.ERROR) {
            errorState.getMessages().add(message);
        }
        // A forced message skips this level check; the console still applies its own level filter.
        if (message.isForced() || MessageUtils.isLoggable(message.getCode(), config.getLevel())) {
            String line = format(message);
            console.print(line, message.getLevel());
            // The line is dropped, not kept, when the thread has not started logging or has been
            // asked to stop.
            loggerThread.enqueue(line);
        }
    }

    /**
     * The message as it is written: prefix, localized text with location and arguments, and the
     * help link when there is one.
     */
    public String format(ConversionMessage message) {
        String text = MessageFormatter.fillLocationPlaceholders(localizedMessages.getMessage(message.getCode()),
                message.getSourceLocation(), message.getArgs());
        String line = MessageFormatter.formatPrefix(message.getCode(), message.getLevel()) + text;
        // The help link follows the text after one space.
        return message.getHelpLink() == null ? line : line + " " + message.getHelpLink();
    }

    public ConversionMessage createMessage(MessageCode code, TextStyle location, String... args) {
        return new ConversionMessage(code, null, location, args);
    }

    public void log(MessageCode code, String... args) {
        log(new ConversionMessage(code).setArgs(args));
    }

    public void log(MessageCode code, TextStyle location, String... args) {
        log(createMessage(code, location, args));
    }

    public void logAt(MessageCode code, TextStyle location, String... args) {
        log(code, location, args);
    }

    // The names below are the ones the callers use; the level comes from the code in each case.

    public void info(MessageCode code, String... args) {
        log(code, args);
    }

    public void debug(MessageCode code, String... args) {
        log(code, args);
    }

    public void warn(MessageCode code, String... args) {
        log(code, args);
    }

    public void warning(MessageCode code, String... args) {
        log(code, args);
    }

    public void error(MessageCode code, String... args) {
        log(code, args);
    }

    public void error(MessageCode code, TextStyle location, String... args) {
        log(code, location, args);
    }

    public void report(MessageCode code, String... args) {
        log(code, args);
    }

    public void logMessage(MessageCode code, String... args) {
        log(code, args);
    }

    public void logEvent(MessageCode code, String... args) {
        log(code, args);
    }

    public void logInfo(MessageCode code, String... args) {
        log(code, args);
    }

    public void logDebug(MessageCode code, String... args) {
        log(code, args);
    }

    public void logWarning(MessageCode code, String... args) {
        log(code, args);
    }

    public void logError(MessageCode code, String... args) {
        log(code, args);
    }

    /**
     * The argument order differs from error(code, location, args): the arguments come before the
     * location here.
     */
    public void logError(MessageCode code, String[] args, TextStyle location) {
        log(code, location, args);
    }

    public void logDetail(MessageCode code, String... args) {
        log(code, args);
    }

    public void logDetails(MessageCode code, String... args) {
        log(code, args);
    }

    public void logFormatted(MessageCode code, String... args) {
        log(code, args);
    }

    public void logExceptionDetails(MessageCode code, String... args) {
        log(code, args);
    }

    public LocalizedMessages getLocalizedMessages() {
        return localizedMessages;
    }

    public LocalizedMessages getPublisherSettings() {
        return localizedMessages;
    }

    public ConversionOptions getConfig() {
        return config;
    }

    public ConversionOptions getConfiguration() {
        return config;
    }

    public ConversionOptions getSourceSettings() {
        return config;
    }

    /**
     * The state of the run that messages refer to: the source file and the book title.
     */
    public Logger2 getContext() {
        // Returns this logger itself.
        return this;
    }

    public void setSourceFile(String path) {
        sourceFile = new File(path);
    }

    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * The family of the operating system, "windows", "mac" or "linux", for the metrics that are
     * kept per platform.
     */
    public String getPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase();
        // Any other name, including an unset os.name, counts as "linux".
        return os.startsWith("windows") ? "windows" : os.startsWith("mac") ? "mac" : "linux";
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public ConversionMessageLog getRecorder() {
        return recorder;
    }

    public ConversionMessageLog getErrorState() {
        return errorState;
    }

    public Console getConsole() {
        return console;
    }

    public LogFile getFile() {
        return file;
    }

    public LoggerThread getLoggerThread() {
        return loggerThread;
    }

    public void flush() {
        // Flushes only standard output; the log file is flushed by the logger thread.
        System.out.flush();
    }

    /**
     * Stops the logger thread, once it has written what is queued, and readies a new one.
     */
    public void dispose() {
        // A thread that was never started is not joined, but it is replaced all the same.
        if (loggerThread.isRunning()) {
            loggerThread.requestStop();
            try {
                loggerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so queued lines may still be
                // unwritten.
                Thread.currentThread().interrupt();
            }
        }
        // The new thread has no writer and its output folder is ".", so lines are dropped until
        // startLogging is called again.
        loggerThread = new LoggerThread(file);
    }

    /**
     * Forgets the messages of the run.
     */
    public void clear() {
        // Leaves the logger thread and the log file as they are.
        recorder.clear();
        errorState.clear();
    }

    /**
     * Prints messages to standard output: all that are logged when verbose, else warnings and
     * errors; each line starts with the tag when one is set.
     */
    public static class Console {
        private boolean verbose;
        private String tag;

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        void print(String line, LogLevel level) {
            // Debug and info lines show only when verbose; warnings and errors always show.
            if (verbose || level.getLevel() >= LogLevel.WARNING.getLevel()) {
                // An empty tag counts as no tag.
                System.out.println(tag == null || tag.isEmpty() ? line : "[" + tag + "] " + line);
            }
        }
    }

    /**
     * The name of the log file that the logger thread writes in its output folder.
     */
    public static class LogFile {
        private String name = "conversionLog.txt";

        public void setName(String name) {
            // A null or empty name is ignored and the previous name kept.
            if (name != null && !name.isEmpty()) {
                this.name = name;
            }
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Writes the queued lines to the log file, from startLogging until requestStop; the lines
     * queued before the stop are all written.
     */
    public static class LoggerThread extends Thread {
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        private final LogFile file;
        private File outputDirectory = new File(".");
        private Writer writer;
        /**
         * Volatile because requestStop runs on the caller's thread and run reads it on this one.
         */
        private volatile boolean stopRequested;

        LoggerThread(LogFile file) {
            super("LoggerThread");
            this.file = file;
            // A daemon thread, so the JVM can exit without dispose, though lines still queued are
            // then lost.
            setDaemon(true);
        }

        public void setOutputDirectory(String outputDirectory) {
            this.outputDirectory = new File(outputDirectory);
        }

        public void startLogging() throws IOException {
            // The file is opened before start, so an I/O failure reaches the caller and no thread
            // starts; an existing file is overwritten.
            writer = new OutputStreamWriter(new FileOutputStream(new File(outputDirectory, file.getName())),
                    StandardCharsets.UTF_8);
            // Thread.start throws IllegalThreadStateException on a second call.
            start();
        }

        public boolean isRunning() {
            return isAlive();
        }

        public void requestStop() {
            stopRequested = true;
        }

        void enqueue(String line) {
            if (writer != null && !stopRequested) {
                queue.add(line);
            }
        }

        @Override
        public void run() {
            try (Writer out = writer) {
                // Keeps draining after the stop request until the queue is empty; the 100 ms poll
                // bounds how long an idle thread takes to notice the stop.
                while (!stopRequested || !queue.isEmpty()) {
                    String line = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (line != null) {
                        out.write(line);
                        out.write(System.lineSeparator());
                        // Flushes once the queue runs dry, not after every line.
                        if (queue.isEmpty()) {
                            out.flush();
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                // An I/O error or an interrupt ends the thread; it is reported on standard error,
                // not thrown.
                System.err.println("The log file could not be written: " + e);
            }
        }
    }
}

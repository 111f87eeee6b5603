/*
 * Logger2 records every message it is given and writes those allowed by its configured level, or
 * forced, to a file through its logger thread. logLines() sets the file name and output folder,
 * starts the thread, runs the logging and disposes the logger before reading the file back. The
 * recorder and error state are then inspected to compare what was kept in memory with what was
 * written.
 */
package com.amazon.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Logger2Test {

    private static List<String> logLines(Logger2 logger, Path dir, Runnable logging) throws Exception {
        logger.getFile().setName("run.log");
        logger.getLoggerThread().setOutputDirectory(dir.toString());
        logger.getLoggerThread().startLogging();
        logging.run();
        // Disposed before the file is read, so the thread has finished with it.
        logger.dispose();
        return Files.readAllLines(dir.resolve("run.log"));
    }

    @Test
    void messageIsWrittenWithItsLocalizedTextAndArguments(@TempDir Path dir) throws Exception {
        Logger2 logger = new Logger2("en");
        List<String> lines = logLines(logger, dir,
                () -> logger.warn(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, "cover.tiff"));

        // A written line has the form Severity:Code: text, followed by the argument, as in
        // Warning:W10026: ... cover.tiff.
        assertEquals(List.of("Warning:W10026: Cover image is not supported: cover.tiff"), lines);
        assertEquals(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED,
                logger.getRecorder().getMessages().get(0).getCode());
    }

    @Test
    void messageBelowTheConfiguredLevelIsRecordedButWrittenOnlyWhenForced(@TempDir Path dir) throws Exception {
        Logger2 logger = new Logger2("en");
        // With the level at INFO, the plain debug call that follows is recorded but not written.
        logger.getConfig().setLevel(LogLevel.INFO);
        List<String> lines = logLines(logger, dir, () -> {
            logger.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "hidden");
            // setForced(true) gets this message written despite the level.
            logger.log(new ConversionMessage(MessageCode.YJ_ADAPTER_INFO_DEBUG).setArgs("shown").setForced(true));
        });

        assertEquals(List.of("Debug:D10220: shown"), lines);
        // Both debug messages are recorded, though only one was written, and neither counts as an
        // error.
        assertEquals(2, logger.getRecorder().getMessages().size());
        assertTrue(logger.getErrorState().getMessages().isEmpty());
    }
}

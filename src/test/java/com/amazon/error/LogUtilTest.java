/*
 * Checks how LogUtil routes message codes: an error-level code throws unless suppressed, a warning
 * is recorded, and report-build mode records skippable errors while fatal ones still throw.
 * ErrorReport and the message recorder are shared by the whole process, so each test clears both
 * afterwards.
 */
package com.amazon.error;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.context.factory.ErrorReport;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.MessageLoaderFactory;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogUtilTest {

    @AfterEach
    void reset() {
        ErrorReport.reset();
        MessageLoaderFactory.getInstance().clear();
    }

    private static List<ConversionMessage> logged() {
        return MessageLoaderFactory.getInstance().getRecorder().getMessages();
    }

    @Test
    void errorLevelCodeRaisesCheckedLoggingExceptionAndWarningIsLogged() throws Exception {
        CheckedLoggingException e = assertThrows(CheckedLoggingException.class,
                () -> LogUtil.log(MessageCode.EPUB_PROCESSOR_MALICIOUS_GIF, "a.gif"));
        assertEquals(MessageCode.EPUB_PROCESSOR_MALICIOUS_GIF, e.getLevel());
        assertArrayEquals(new String[] {"a.gif"}, e.getArgs());
        // The thrown error is not also recorded.
        assertEquals(0, logged().size());

        LogUtil.log(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, "cover.tiff");
        assertEquals(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, logged().get(0).getCode());
    }

    @Test
    void suppressedErrorIsLoggedInsteadOfThrown() throws Exception {
        LogUtil.log(true, MessageCode.EPUB_PROCESSOR_MALICIOUS_GIF, "a.gif");
        assertEquals(MessageCode.EPUB_PROCESSOR_MALICIOUS_GIF, logged().get(0).getCode());
    }

    @Test
    void reportBuildModeLogsSkippableErrorsButThrowsFatalOnes() throws Exception {
        // Switches the shared ErrorReport into report-build mode until reset runs.
        ErrorReport.getInstance(true);
        LogUtil.log(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, "img.png");
        assertEquals(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, logged().get(0).getCode());

        // An internal error is thrown even in report-build mode.
        assertThrows(UncheckedLoggingException.class,
                () -> LogUtil.logUnchecked(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL)));
    }
}

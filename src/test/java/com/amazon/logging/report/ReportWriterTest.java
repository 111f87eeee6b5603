/*
 * ReportWriter turns what a Logger2 has collected into two outputs: a serialized message store,
 * read back here with the messaging SDK, and a JSON error log. The store is expected to hold
 * errors and warnings but not debug messages, each source text mapping back to its MessageCode
 * through getConversionCodeForZeroPrefix. The error log is written only when at least one error
 * exists and lists errors alone.
 */
package com.amazon.logging.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportWriterTest {

    @Test
    void reportHoldsEachMessageWithTheCodeItsReadersLookUp(@TempDir Path dir) throws Exception {
        Logger2 logger = new Logger2("en");
        logger.error(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, "img.png");
        logger.warn(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, "cover.tiff");
        // Left out of the report, so two messages remain.
        logger.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "not reported");
        // Folder and file name are passed separately; the store lands at dir/conversionReport.ion.
        ReportWriter.writeReport(logger, dir.toString(), "conversionReport.ion");

        List<MessageDetails> messages = YJPublisherMessagingSDK.getInstance().getDeserializerFactory()
                .createDeserializer().deserialize(dir.resolve("conversionReport.ion").toString()).getAllMessages();
        assertEquals(2, messages.size());
        // The stored source text is a form of the code that getConversionCodeForZeroPrefix maps
        // back to the same MessageCode.
        assertEquals(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG,
                MessageCode.getConversionCodeForZeroPrefix(messages.get(0).getSourceText()));
        // The message is the localized text with its argument, without the Error:E10108: prefix
        // that the error log's line carries.
        assertEquals("No src in img: img.png", messages.get(0).getMessage());
        assertEquals(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED,
                MessageCode.getConversionCodeForZeroPrefix(messages.get(1).getSourceText()));
    }

    @Test
    void errorLogHoldsTheErrorsOnlyAndIsWrittenOnlyWhenThereAreSome(@TempDir Path dir) throws Exception {
        Logger2 logger = new Logger2("en");
        File file = dir.resolve("errorInfo.json").toFile();
        logger.warn(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, "cover.tiff");
        // With only a warning recorded, the method returns false and creates no file.
        assertFalse(ReportWriter.writeErrorLog(logger, file));
        assertFalse(file.exists());

        logger.error(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, "img.png");
        // The same logger now also holds an error, so the call returns true, and the file lists
        // one entry even though the warning is still recorded.
        assertTrue(ReportWriter.writeErrorLog(logger, file));
        JSONArray messages = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("messages");
        assertEquals(1, messages.length());
        // code holds the bare E10108, while message holds the full log line, prefix included.
        assertEquals("E10108", messages.getJSONObject(0).getString("code"));
        assertEquals("Error:E10108: No src in img: img.png", messages.getJSONObject(0).getString("message"));
    }
}

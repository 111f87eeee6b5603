/*
 * Passes a build log to KindlegenMessageTranslator.main, log path first and store path second,
 * then reads the resulting message store back with the messaging SDK.
 */
package com.amazon.kfxconverter.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.types.Severity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KindlegenMessageTranslatorTest {

    @Test
    void keepsTheWarningsAndErrorsOfTheLog(@TempDir Path dir) throws Exception {
        // Four lines: an Info, a Warning, one without the Severity:Code: form, and an Error; only
        // the warning and the error are expected to be kept, in log order.
        Path log = Files.write(dir.resolve("log.txt"), ("Info:I1047: Added metadata\nWarning:W14001: Hyperlink not resolved\n"
                + "not a message\nError:E23006: Language not supported\n").getBytes(StandardCharsets.UTF_8));
        Path store = dir.resolve("kg.ion");
        KindlegenMessageTranslator.main(new String[] {log.toString(), store.toString()});

        List<MessageDetails> messages = YJPublisherMessagingSDK.getInstance().getDeserializerFactory()
                .createDeserializer().deserialize(store.toString()).getAllMessages();
        assertEquals(2, messages.size());
        assertEquals(Severity.WARNING, messages.get(0).getSeverity());
        // "Warning:W14001: Hyperlink not resolved" yields W14001 as the source text and "Hyperlink
        // not resolved" as the message, without its leading space.
        assertEquals("W14001", messages.get(0).getSourceText());
        assertEquals("Hyperlink not resolved", messages.get(0).getMessage());
        assertEquals(Severity.ERROR, messages.get(1).getSeverity());
    }

    @Test
    void writesNothingWhenNoMessageIsKept(@TempDir Path dir) throws Exception {
        Path log = Files.write(dir.resolve("log.txt"), "Info:I1047: Added metadata\n".getBytes(StandardCharsets.UTF_8));
        KindlegenMessageTranslator.main(new String[] {log.toString(), dir.resolve("kg.ion").toString()});
        // When only Info lines are present nothing is kept, and no store file is created at all.
        assertFalse(Files.exists(dir.resolve("kg.ion")));
    }
}

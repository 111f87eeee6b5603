package com.amazon.publisher.messaging.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.publisher.messaging.ActionableMessage;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.PublisherMessage;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageIONToCSVConverterAppTest {

    @Test
    void reportsOfTheStepsBecomeTheConversionLog(@TempDir Path dir) throws Exception {
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();
        MessageStore yj = sdk.createMessageStore();
        PublisherMessage error = yj.createErrorMessage("010108");
        error.setMessage("No src in img: img.png");
        error.setSourceLocation(yj.createFileNameLineNumberBasedSourceLocation("ch1.html", 12));
        ((ActionableMessage) error).setRecommendedFix("Add a src");
        yj.addMessage(error);
        sdk.getSerializerFactory().createSerializer().serialize(yj, dir.resolve("yj.ion").toString());
        MessageStore mobi = sdk.createMessageStore();
        PublisherMessage warning = mobi.createWarningMessage("W14001");
        warning.setMessage("kindlegen warning");
        mobi.addMessage(warning);
        sdk.getSerializerFactory().createSerializer().serialize(mobi, dir.resolve("mobi.ion").toString());
        Path in = dir.resolve("in.json");
        Files.write(in, ("{\"messageIonFilePaths\": {\"CM\": \"" + dir.resolve("mobi.ion") + "\", \"CY\": \""
                + dir.resolve("yj.ion") + "\"}}").getBytes(StandardCharsets.UTF_8));

        MessageIONToCSVConverterApp.main(new String[] {in.toString(), dir.resolve("out.csv").toString()});

        List<String> rows = Files.readAllLines(dir.resolve("out.csv"), StandardCharsets.UTF_8);
        assertEquals(6, rows.size());
        assertEquals("\"Kindlegen Warning\",\"kindlegen warning\",\"\",\"\"", rows.get(4));
        assertEquals("\"ET Error\",\"No src in img: img.png\",\"ch1.html\",\"12\",\"Add a src\"", rows.get(5));
    }

    @Test
    void stepsWithoutMessagesLeaveOnlyTheSuccessRow(@TempDir Path dir) throws Exception {
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();
        sdk.getSerializerFactory().createSerializer().serialize(sdk.createMessageStore(), dir.resolve("yj.ion").toString());
        Path in = dir.resolve("in.json");
        Files.write(in, ("{\"messageIonFilePaths\": {\"CY\": \"" + dir.resolve("yj.ion") + "\"}}").getBytes(StandardCharsets.UTF_8));

        MessageIONToCSVConverterApp.main(new String[] {in.toString(), dir.resolve("out.csv").toString()});

        List<String> rows = Files.readAllLines(dir.resolve("out.csv"), StandardCharsets.UTF_8);
        assertEquals(List.of("\uFEFF\"No issues were found in the book.\""), rows);
    }
}

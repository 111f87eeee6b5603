/*
 * Reads a task result from a file, collects its messages at the WARNING level, and rebuilds each
 * as an error, warning or info entry in a publisher message store. The store is then serialized to
 * the destination path. main drops marked arguments and expects the message file path followed by
 * the destination.
 */
package com.amazon.kfxconverter.process;

import com.amazon.kindlegen.messages.KindlegenMessage;
import com.amazon.kindlegen.messages.MessageCollector;
import com.amazon.kindlegen.messages.MessageLevel;
import com.amazon.kindlegen.messages.TaskResult;
import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class KindlegenMessageTranslator {
    public static void translateMessages(String pathToMessages, String destination)
            throws IOException, PublisherException {

        // Read result
        TaskResult output = new TaskResult();
        // readFileToString without a charset reads the file in the platform default encoding.
        output.parse(FileUtils.readFileToString(new File(pathToMessages)));

        // Generate appropriate messages based on options
        MessageCollector collector = new MessageCollector();
        collector.setLevel(MessageLevel.WARNING);
        collector.add(output);

        // Translate messages
        List<KindlegenMessage> messages = collector.getMessages();
        // With no collected messages the method returns before serializing, so no destination file
        // is written.
        if (messages.size() == 0) {
            return;
        }
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();
        MessageStore store = sdk.createMessageStore();

        for (KindlegenMessage message : messages) {
            MessageDetails details = null;

            switch (message.getLevel()) {
            case ERROR:
                details = store.createErrorMessage(message.getCode());
                break;

            case WARNING:
                details = store.createWarningMessage(message.getCode());
                break;

            case INFO:
                details = store.createInfoMessage(message.getCode());
                break;

            // other message types are not translated
            default:
                break;
            }

            // Fix the message
            details.setMessage(message.getText().substring(1));
            store.addMessage(details);
        }

        sdk.getSerializerFactory().createSerializer().serialize(store, destination);
    }

    public static void main(final String[] args) throws Exception {
        // Clean up args
        String[] nonMarkedArgs = EncodedArgsUtil.removeMarkedArgs(args);

        // Validate format
        if (nonMarkedArgs.length < 2) {
            return;
        }

        // Write status report
        translateMessages(nonMarkedArgs[0], nonMarkedArgs[1]);
    }
}

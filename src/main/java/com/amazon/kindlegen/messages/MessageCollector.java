package com.amazon.kindlegen.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the messages of task results that are at least as severe as its level (INFO unless set).
 */
public class MessageCollector {

    private MessageLevel level = MessageLevel.INFO;
    private final List<KindlegenMessage> messages = new ArrayList<>();

    public void setLevel(MessageLevel level) {
        this.level = level;
    }

    /**
     * Messages are appended in order. A level set later applies only to results added after it.
     */
    public void add(TaskResult result) {
        for (KindlegenMessage message : result.getMessages()) {
            if (message.getLevel().isAtLeast(level)) {
                messages.add(message);
            }
        }
    }

    public List<KindlegenMessage> getMessages() {
        // The live list is returned, not a copy.
        return messages;
    }
}

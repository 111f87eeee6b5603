package com.amazon.kindlegen.messages;

/**
 * One message of the MOBI builder: its level, its code and its text, which keeps the space that
 * followed the code.
 */
public class KindlegenMessage {

    private final MessageLevel level;
    private final String code;
    private final String text;

    /**
     * Stored as given, so the text still starts with the space after the code, e.g. " Image too
     * large".
     */
    public KindlegenMessage(MessageLevel level, String code, String text) {
        this.level = level;
        this.code = code;
        this.text = text;
    }

    public MessageLevel getLevel() {
        return level;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}

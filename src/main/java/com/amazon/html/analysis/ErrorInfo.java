package com.amazon.html.analysis;

/**
 * One error the preprocessor reported for a page: its code, the source id of the element it
 * concerns and its text.
 */
public class ErrorInfo {

    private final String code;
    /**
     * The source id is an int, unlike the string code and message.
     */
    private final int source;
    private final String message;

    /**
     * All three fields are final and set only here. None is checked for null.
     */
    public ErrorInfo(String code, int source, String message) {
        this.code = code;
        this.source = source;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public int getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }
}

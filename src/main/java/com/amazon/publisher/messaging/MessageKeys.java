/*
 * String constants for labels, quoting and separator pieces, an internal-error key prefix and two
 * lowercase keys. The class holds no state or behaviour.
 */
package com.amazon.publisher.messaging;

public class MessageKeys {
    public static final String TYPE = "Type";
    public static final String DESCRIPTION = "Description";
    public static final String SOURCE_FILE = "Source File";
    public static final String LINE_NUMBER = "Line Number";
    public static final String RECOMMENDED_FIX_LABEL = "Recommended Fix";
    public static final String QUOTE = "\"";
    /**
     * Two quote characters, the doubled form of QUOTE.
     */
    public static final String DOUBLE_QUOTE = "\"\"";
    public static final String COMMA = ",";
    public static final String INTERNAL_ERROR_PREFIX = "com.amazon.language.resources.internal_error_";

    public static final String MESSAGE = "message";
    public static final String RECOMMENDED_FIX_KEY = "recommended_fix";
}

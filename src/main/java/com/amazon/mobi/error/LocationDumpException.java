/*
 * Checked exception whose public constants are fixed, sentence-style messages.
 */
package com.amazon.mobi.error;

public class LocationDumpException extends Exception {

    private static final long serialVersionUID = -2008852513575967740L;

    public static final String GENERATOR_FAILED = "Failed to generate the mobi location percent to position dumper";
    public static final String DUMP_PARSE_FAILED = "Failed to parse the ouput dump file";
    public static final String NO_MATCHING_POSITION = "No Matching position for the input location percent value";

    public LocationDumpException( String message ){
        super( message );
    }

    /**
     * Keeps the underlying Throwable as the cause, so getCause() and the printed stack trace show
     * the original failure along with the message.
     */
    public LocationDumpException( String message, Throwable cause ) {
        super( message, cause );
    }

}

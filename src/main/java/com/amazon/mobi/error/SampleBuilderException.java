/*
 * Checked exception holding only a message; its single public constant is one message string
 * joined from two literals at compile time.
 */
package com.amazon.mobi.error;

public class SampleBuilderException extends Exception {

    private static final long serialVersionUID = -4224200204471724124L;

    public static final String INVALID_OR_OLD_SAMPLE = "Either this is an invalid sample " +
            "orwas created using an older version of SampleBuilder";

    public SampleBuilderException( String message ){
        super( message );
    }

}

/*
 * Checked exception holding only a message; its three public string constants are fixed values
 * that callers can pass as that message.
 */
package com.amazon.mobi.error;

public class CoverImageException extends Exception {

    private static final long serialVersionUID = -6525373025877008467L;

    public static final String COVER_IMAGE_ABSENT = "COVER_IMAGE_ABSENT";
    public static final String TYPE_UNKNOWN = "COVER_IMAGE_TYPE_UNKNOWN";
    public static final String CREATION_FAILED = "COVER_IMAGE_CREATION_FAILED";

    public CoverImageException( String message ){
        super( message );
    }
}

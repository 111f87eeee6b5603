/*
 * Checked exception holding only a message string; the two public constants are fixed messages
 * that callers can construct it with.
 */
package com.amazon.mobi.error;

public class EpubToMobiException extends Exception {

    private static final long serialVersionUID = -4224200204471724124L;
    public static final String TEMP_DIR_NOT_EMPTY = "TEMP_DIR_NOT_EMPTY";
    public static final String CREATION_FAILED = "EPUB TO MOBI CREATION FAILED";

    public EpubToMobiException( String message ){
        super( message );
    }

}

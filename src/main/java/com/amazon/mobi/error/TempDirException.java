/*
 * Checked exception holding only a message, with one public constant to pass as that message.
 */
package com.amazon.mobi.error;

public class TempDirException extends Exception {

    private static final long serialVersionUID = -4224200204471724124L;
    public static final String TEMP_DIR_NOT_EMPTY = "TEMP_DIR_NOT_EMPTY";

    public TempDirException( String message ){
        super( message );
    }

}

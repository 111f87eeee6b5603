/*
 * Checked exception holding only a message; the five public constants are fixed strings that
 * callers can pass to the constructor, so handlers can compare getMessage() against them with
 * equals.
 */
package com.amazon.mobi.error;

public class GenericMetadataException extends Exception {

    private static final long serialVersionUID = 6520737532275818289L;
    public static final String  METADATA_ABSENT = "GENERIC_METADATA_ABSENT";
    public static final String INVALID_MAGIC_KEY = "GENERIC_METADATA_INVALID_MAGIC_KEY";
    public static final String PARSER_ERROR = "GENERIC_METADATA_PARSER_ERROR";
    public static final String INVALID_XPATH = "GENERIC_METADATA_INVALID_XPATH";
    public static final String INVALID_VERSION = "GENERIC_METADATA_INVALID_VERSION";

    public GenericMetadataException( String message ){
        super( message );
    }

   
}

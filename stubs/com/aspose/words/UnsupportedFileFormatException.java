/* Stand-in for Aspose.Words: The file format is not supported. */
package com.aspose.words;

public class UnsupportedFileFormatException extends IllegalStateException {

    public UnsupportedFileFormatException(String message) {
        super(message);
    }
}

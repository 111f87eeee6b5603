/* Stand-in for Aspose.Words: The file is corrupt. */
package com.aspose.words;

public class FileCorruptedException extends IllegalStateException {

    public FileCorruptedException(String message) {
        super(message);
    }
}

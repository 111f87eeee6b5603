/* Stand-in for Aspose.Words: The document is password protected. */
package com.aspose.words;

public class IncorrectPasswordException extends IllegalStateException {

    public IncorrectPasswordException(String message) {
        super(message);
    }
}

/* Stand-in for the Ion library's unchecked error (see IonValue). */
package com.amazon.ion;

public class IonException extends RuntimeException {
    public IonException() {
    }

    public IonException(String message) {
        super(message);
    }

    public IonException(String message, Throwable cause) {
        super(message, cause);
    }

    public IonException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception thrown by ResourceLoader.openStream, built from a message or a cause.
 */
package com.amazon.S.transform;

public class ResourceException extends Exception {

    public ResourceException(String message) {
    	super(message);
    }

    public ResourceException(Throwable cause) {
    	super(cause);
    }

}

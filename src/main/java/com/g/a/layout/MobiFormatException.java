/*
 * A checked exception that carries only a message; its constructor is package-private.
 */
package com.g.a.layout;

public class MobiFormatException extends Exception {

    MobiFormatException(String message) {
        super(message);
    }
}

/*
 * Plain checked exception carrying a message and an optional cause; StyleContext's
 * declaration-based constructors declare it.
 */
package com.amazon.yjhtmlmapper.errors;

public class MappingException2 extends Exception {
    private static final long serialVersionUID = 1L;

    public MappingException2(String message) {
        super(message);
    }

    public MappingException2(String message, Throwable cause) {
        super(message, cause);
    }

}

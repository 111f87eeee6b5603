/*
 * Records one found-versus-expected mismatch, with both values and their types, and formats it as
 * a message; context is the only mutable field and, when non-null, is prefixed followed by " - ".
 */
package com.amazon.schema;

public class TypeMismatch {
    public String context;
    public final Object found;
    public final Object expected;
    public final Path2 foundType;
    public final Path2 expectedType;

    public TypeMismatch(Object found, Object expected, Path2 foundType, Path2 expectedType) {
        this(null, found, expected, foundType, expectedType);
    }

    public TypeMismatch(String context, Object found, Object expected, Path2 foundType, Path2 expectedType) {
        this.context = context;
        this.found = found;
        this.expected = expected;
        this.foundType = foundType;
        this.expectedType = expectedType;
    }

    @Override
    public String toString() {
        return (context != null ? context + " - " : "") + foundType + " '" + found + "' is not compatible with " + expectedType + " '" + expected + "'";
    }
}

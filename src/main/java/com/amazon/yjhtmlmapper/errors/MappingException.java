/*
 * Checked exception that carries an error code and a detail string, kept apart from the standard
 * exception message, optionally wrapping a cause.
 */
package com.amazon.yjhtmlmapper.errors;

public class MappingException extends Exception {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;
    private final String detail;

    public MappingException(ErrorCode errorCode, String detail) {
        super();
        // A null code falls back to INTERNAL_TOOL_ERROR, so with this constructor getErrorCode
        // never returns null.
        if (errorCode == null) {
            errorCode = ErrorCode.INTERNAL_TOOL_ERROR;
        }
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public MappingException(ErrorCode errorCode, String detail, Exception exception) {
        // The detail is not passed to the superclass, so getMessage reflects the wrapped
        // exception, and getDetail must be used for the detail text.
        super(exception);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public String getDetail() {
        return this.detail;
    }
}

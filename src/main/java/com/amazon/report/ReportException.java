package com.amazon.report;

/**
 * Exception for conversion report related errors.
 */
public class ReportException extends Exception {
    /**
     * Instantiate new instance of ReportException
     * @param message 
     */
    public ReportException(String message) {
        super(message);
    }
    
    /**
     * Instantiate new instance of ReportException
     *  @param cause
     */
    public ReportException(Throwable cause) {
        super(cause);
    }
}

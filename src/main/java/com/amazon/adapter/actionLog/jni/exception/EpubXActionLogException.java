/*
 * Checked exception for action-log failures, carrying a message and, through the two-argument
 * constructor, a numeric error code.
 */
package com.amazon.adapter.actionLog.jni.exception;

public class EpubXActionLogException extends Exception {

    private static final long serialVersionUID = 1L;
    private Integer mErrorCode;

    public EpubXActionLogException(String message) {
        super(message);
    }

    public EpubXActionLogException(String message, Integer errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

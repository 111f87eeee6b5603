/*
 * Error categories, each pairing its name as a string value with a numeric string code.
 */
package com.amazon.kfxconverter.metrics;

public enum ErrorCode {
    INTERNAL_ERROR("INTERNAL_ERROR", "1"),
    JRE_NOT_PRESENT("JRE_NOT_PRESENT", "2"),
    INCORRECT_JRE_VERSION("INCORRECT_JRE_VERSION", "3"),
    INPUT_TYPE_NOT_SUPPORTED("INPUT_TYPE_NOT_SUPPORTED", "4"),
    INPUT_TYPE_CANNOT_CONVERT("INPUT_TYPE_CANNOT_CONVERT", "5");

    private final String mValue;
    private final String mCode;

    ErrorCode(final String value, final String code) {
        mValue = value;
        mCode = code;
    }

    public String getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Looks up by the name value, not by the numeric code. "JRE_NOT_PRESENT" returns that
     * constant, while "2" returns null, as does any unknown input or null, since equals(null) is
     * false.
     */
    public static ErrorCode getErrorCodeFromString(String error) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getValue().equals(error)) {
                return errorCode;
            }
        }

        return null;
    }
}

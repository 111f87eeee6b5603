package com.amazon.kindlegen;

/**
 * The numbers given here are separate from the raw process exit codes read by getReturnCode.
 */
public enum ReturnCode {

    /**
     * Success
     */
    RC_OK(0),
    /**
     * Success with warnings
     */
    RC_WARNING(1),
    RC_ERROR(2),
    RC_FATAL(3),
    /**
     * Source file not valid or corrupted
     */
    RC_INVALID_INPUT(4),
    RC_MOBI_SOURCE_VALIDATION_EXCEPTION(5),
    /**
     * Source Zip is not same as original book
     */
    RC_MOBI_SOURCE_FILE_MISMATCH(6),
    /**
     * unable to strip source from mobi
     */
    RC_MOBI_STRIP_SOURCE_FAILED(7),
    /**
     * Source Zip is not available in mobi
     */
    RC_SOURCE_NOT_FOUND_IN_MOBI(8);

    private ReturnCode(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Return a ReturnCode based on the value passed in
     * 
     * @param value
     * @return ReturnCode enum
     */
    public static ReturnCode getReturnCode(int value) {
        // Exit codes 2, 255 and -1 all map to RC_ERROR, and any unlisted code maps to RC_FATAL, so
        // codes 4 to 8 never produce their own constants here.
        switch (value) {
        case 0:
            return RC_OK;
        case 2:
            return RC_ERROR;
        case 255:
            return RC_ERROR;
        case -1:
            return RC_ERROR;
        case 1:
            return RC_WARNING;
        default:
            return RC_FATAL;
        }
    }
    
    /**
     * Checks if input is a Success return code
     * @param type
     * @return boolean
     */
    public static boolean isSuccessReturnCode(ReturnCode type) {
        return RC_OK == type || RC_WARNING == type;
    }

    /**
     * Checks if input is a Graceful Success return code
     * @param type
     * @return boolean
     */
    public static boolean isGracefulSuccessReturnCode(ReturnCode type) {
        // A book with no embedded source still counts as a success in this check.
        return isSuccessReturnCode(type) || RC_SOURCE_NOT_FOUND_IN_MOBI == type;
    }

    public static boolean isMobiSourceValidationReturnCode(ReturnCode type) {
        // Groups the results that come from validating the source embedded in a mobi.
        return RC_MOBI_SOURCE_VALIDATION_EXCEPTION == type || RC_MOBI_STRIP_SOURCE_FAILED == type || RC_MOBI_SOURCE_FILE_MISMATCH == type || RC_INVALID_INPUT == type;
    }
    
    private int m_value;
}

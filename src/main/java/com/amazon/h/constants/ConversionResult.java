/*
 * Lists the three outcomes a conversion can report: success, success with warnings, and failure
 * with errors.
 */
package com.amazon.h.constants;

public enum ConversionResult {
    YJ_CONVERSION_SUCCESSFUL,
    YJ_CONVERSION_SUCCESSFUL_WITH_WARNINGS,
    YJ_CONVERSION_FAILED_WITH_ERRORS;
}

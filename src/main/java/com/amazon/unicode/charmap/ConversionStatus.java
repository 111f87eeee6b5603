/*
 * States a conversion can be in: not yet run, converted, or left unconverted.
 */
package com.amazon.unicode.charmap;

public enum ConversionStatus {
    CONVERSION_NOT_STARTED,
    DATA_CONVERTED,
    DATA_NOT_CONVERTED
}

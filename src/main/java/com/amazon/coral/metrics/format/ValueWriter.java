/*
 * Formats a double through BigDecimal: first rounds half-up down to maximumDigits fraction digits,
 * then pads with zeros up to minimumDigits. A maximum of -1 means no cap.
 */
package com.amazon.coral.metrics.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Writes numbers in plain decimal notation with at least and at most a given number of fraction digits. */
class ValueWriter {
    private int minimumDigits;
    private int maximumDigits = -1;

    void setMinimumDigits(int digits) {
        this.minimumDigits = digits;
    }

    void setMaximumDigits(int digits) {
        this.maximumDigits = digits;
    }

    void write(StringBuilder builder, double value) {
        // NaN and infinities have no BigDecimal form, so Double's own text is written.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            builder.append(value);
            return;
        }
        // valueOf goes through the double's shortest decimal text, so 0.1 has scale 1.
        BigDecimal number = BigDecimal.valueOf(value);
        if (maximumDigits >= 0 && number.scale() > maximumDigits) {
            // With a maximum of 2, 1.005 becomes 1.01.
            number = number.setScale(maximumDigits, RoundingMode.HALF_UP);
        }
        if (number.scale() < minimumDigits) {
            // Only adds zeros, so no rounding mode is needed: 2.5 with a minimum of 3 gives 2.500.
            number = number.setScale(minimumDigits);
        }
        builder.append(number.toPlainString());
    }
}

/*
 * Holds shared flag and sentinel numbers plus three decimal scale values. The BigDecimal strings
 * keep the decimals exact.
 */
package com.amazon.N.fileutil;

import java.math.BigDecimal;

public interface FixConstants {
    final short ENABLED = 1;
    final short DISABLED = 0;
    final int ZERO = 0;
    final int UNSET = -1;
    final int ERROR_CODE = -2;
    final int ERROR_CODE_ALT = -2;
    final BigDecimal SCALE_LOW = new BigDecimal("0.002347");
    final BigDecimal SCALE_MID = new BigDecimal("0.002252");
    final BigDecimal SCALE_HIGH = new BigDecimal("0.002500");
}

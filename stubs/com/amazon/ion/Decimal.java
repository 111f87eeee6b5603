/* Stand-in for the Ion library's decimal: a BigDecimal that keeps negative zero (see IonValue). */
package com.amazon.ion;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Decimal extends BigDecimal {
    private static final long serialVersionUID = 1L;
    /**
     * A negative zero's doubleValue and toString lose the minus sign in this stub, unlike Ion's
     * Decimal, which keeps it.
     */
    private final boolean negativeZero;

    private Decimal(BigInteger unscaled, int scale, boolean negativeZero) {
        super(unscaled, scale);
        this.negativeZero = negativeZero;
    }

    public static Decimal valueOf(BigDecimal value) {
        return value instanceof Decimal ? (Decimal) value : new Decimal(value.unscaledValue(), value.scale(), false);
    }

    public static Decimal negativeZero(int scale) {
        return new Decimal(BigInteger.ZERO, scale, true);
    }

    public boolean isNegativeZero() {
        return negativeZero;
    }

    public static boolean isNegativeZero(BigDecimal value) {
        return value instanceof Decimal && ((Decimal) value).negativeZero;
    }
}

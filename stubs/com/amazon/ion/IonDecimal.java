/* Stand-in for the Ion library's decimal value (see IonValue). */
package com.amazon.ion;

import java.math.BigDecimal;

public interface IonDecimal extends IonValue {
    double doubleValue();
    BigDecimal bigDecimalValue();
    Decimal decimalValue();
    void setValue(BigDecimal value);
    void setValue(double value);
    void setValue(long value);

    default double b() { return doubleValue(); }
    default BigDecimal f() { return bigDecimalValue(); }
    default Decimal g() { return decimalValue(); }
    default void a(BigDecimal value) { setValue(value); }
    default void a(double value) { setValue(value); }
    default void a(long value) { setValue(value); }
}

/* Stand-in for the Ion library's int value (see IonValue). */
package com.amazon.ion;

import java.math.BigInteger;

public interface IonInt extends IonValue {
    int intValue();
    long longValue();
    BigInteger bigIntegerValue();
    void setValue(int value);
    void setValue(long value);
    void setValue(Number value);

    default int a() { return intValue(); }
    default long b() { return longValue(); }
    default void a(int value) { setValue(value); }
    default void a(long value) { setValue(value); }
    default void a(Number value) { setValue(value); }
    default Integer getValue() { return isNullValue() ? null : intValue(); }

    default Integer integerValue() { return getValue(); }
}

/* Stand-in for the Ion library's float value (see IonValue). */
package com.amazon.ion;

public interface IonFloat extends IonValue {
    double doubleValue();
    void setValue(double value);
    void setValue(float value);

    default double b() { return doubleValue(); }
    default void a(double value) { setValue(value); }
    default void a(float value) { setValue(value); }
}

/* Stand-in for the Ion library's bool value (see IonValue). */
package com.amazon.ion;

public interface IonBool extends IonValue {
    boolean booleanValue();
    void setValue(boolean value);
    void setValue(Boolean value);

    default boolean a() { return booleanValue(); }
    default void a(boolean value) { setValue(value); }
    default void a(Boolean value) { setValue(value); }

    default Boolean getValue() { return isNullValue() ? null : booleanValue(); }
}

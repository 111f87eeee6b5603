/* Stand-in for the Ion library's text value, a string or symbol (see IonValue). */
package com.amazon.ion;

public interface IonText extends IonValue {
    String stringValue();
    void setValue(String value);

    default String a() { return stringValue(); }
    default void b(String value) { setValue(value); }
}

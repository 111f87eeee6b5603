/* Stand-in for the Ion library's string value (see IonValue). */
package com.amazon.ion;

public interface IonString extends IonText {
    default String getValue() { return stringValue(); }
}

/* Stand-in for the Ion library's symbol value (see IonValue). */
package com.amazon.ion;

public interface IonSymbol extends IonText {
}

/* Stand-in for the Ion library's untyped null (see IonValue). */
package com.amazon.ion;

public interface IonNull extends IonValue {
}

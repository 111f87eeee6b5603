/* Stand-in for the Ion library's list value (see IonValue). */
package com.amazon.ion;

public interface IonList extends IonSequence {
    IonList clone();

    default IonList f() { return clone(); }
}

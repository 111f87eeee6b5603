/* Stand-in for the Ion library's container value (see IonValue). */
package com.amazon.ion;

public interface IonContainer extends IonValue, Iterable<IonValue> {
    int size();
    boolean isEmpty();
    void clear();
    boolean remove(IonValue element);
}

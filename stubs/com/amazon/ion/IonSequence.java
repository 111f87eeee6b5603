/* Stand-in for the Ion library's ordered container, a list of values (see IonValue). */
package com.amazon.ion;

import java.util.List;

public interface IonSequence extends IonContainer, List<IonValue> {
    IonValue get(int index);
    boolean add(IonValue child);
    int size();
    boolean isEmpty();
    void clear();
    boolean remove(IonValue element);
    IonValue[] toArray();

    default IonValue b(int index) { return get(index); }
    default boolean b(IonValue child) { return add(child); }
}

/* Stand-in for the Ion library's struct value (see IonValue). */
package com.amazon.ion;

public interface IonStruct extends IonContainer {
    IonValue get(String fieldName);
    boolean containsKey(Object fieldName);
    void put(String fieldName, IonValue child);
    void add(String fieldName, IonValue child);
    ValueFactory add(String fieldName);
    IonValue remove(String fieldName);
    IonStruct clone();

    default IonValue getField(String fieldName) { return get(fieldName); }
    default IonValue b(String fieldName) { return get(fieldName); }
    default boolean a(Object fieldName) { return containsKey(fieldName); }
    default void b(String fieldName, IonValue child) { put(fieldName, child); }
    default void a(String fieldName, IonValue child) { add(fieldName, child); }
    default ValueFactory d(String fieldName) { return add(fieldName); }
    default IonValue e(String fieldName) { return remove(fieldName); }
}

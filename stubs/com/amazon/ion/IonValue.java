/*
 * Stand-in for the Ion data notation library's value API (the product maker's own library, not served by
 * any registry). Written from its callers: the real names and the short names they call.
 */
package com.amazon.ion;

public interface IonValue extends Cloneable {
    IonType getType();
    boolean isNullValue();
    IonContainer getContainer();
    String getFieldName();
    IonSystem getSystem();
    SymbolTable getSymbolTable();
    String[] getTypeAnnotations();
    void setTypeAnnotations(String... annotations);
    boolean hasTypeAnnotation(String annotation);
    void addTypeAnnotation(String annotation);
    boolean removeFromContainer();
    void writeTo(IonWriter writer);
    void accept(ValueVisitor visitor) throws Exception;
    IonValue clone();
    String toPrettyString();

    default IonType p() { return getType(); }
    default boolean d() { return isNullValue(); }
    default IonContainer e() { return getContainer(); }
    default String r() { return getFieldName(); }
    default IonSystem A() { return getSystem(); }
    default SymbolTable k() { return getSymbolTable(); }
    default String[] w() { return getTypeAnnotations(); }
    default void e(String... annotations) { setTypeAnnotations(annotations); }
    default boolean f(String annotation) { return hasTypeAnnotation(annotation); }
    default void a(String annotation) { addTypeAnnotation(annotation); }
    default void a(IonWriter writer) { writeTo(writer); }
    default void a(ValueVisitor visitor) throws Exception { accept(visitor); }
    default IonValue H_() { return clone(); }
    default String B() { return toPrettyString(); }
}

/*
 * Stand-in for the Ion library's value visitor (see IonValue). Visitors override either visit or the
 * short names (b for sexps, a for the rest); values call visit, which hands on to the short names.
 */
package com.amazon.ion;

/**
 * In the Ion library's ValueVisitor every visit method is abstract, so each implementation must
 * define all of them. Here each visit method has a default that passes the value to a short-named
 * method. A short-named method that is not overridden throws UnsupportedOperationException naming
 * the visitor class and the value's type.
 */
public interface ValueVisitor {
    default void visit(IonBlob value) throws Exception { a(value); }
    default void visit(IonBool value) throws Exception { a(value); }
    default void visit(IonClob value) throws Exception { a(value); }
    default void visit(IonDatagram value) throws Exception { a(value); }
    default void visit(IonDecimal value) throws Exception { a(value); }
    default void visit(IonFloat value) throws Exception { a(value); }
    default void visit(IonInt value) throws Exception { a(value); }
    default void visit(IonList value) throws Exception { a(value); }
    default void visit(IonNull value) throws Exception { a(value); }
    default void visit(IonSexp value) throws Exception { b(value); }
    default void visit(IonString value) throws Exception { a(value); }
    default void visit(IonStruct value) throws Exception { a(value); }
    default void visit(IonSymbol value) throws Exception { a(value); }
    default void visit(IonTimestamp value) throws Exception { a(value); }

    private void unhandled(IonValue value) {
        throw new UnsupportedOperationException(getClass().getName() + " does not visit " + value.getType());
    }

    default void a(IonBlob value) throws Exception { unhandled(value); }
    default void a(IonBool value) throws Exception { unhandled(value); }
    default void a(IonClob value) throws Exception { unhandled(value); }
    default void a(IonDatagram value) throws Exception { unhandled(value); }
    default void a(IonDecimal value) throws Exception { unhandled(value); }
    default void a(IonFloat value) throws Exception { unhandled(value); }
    default void a(IonInt value) throws Exception { unhandled(value); }
    default void a(IonList value) throws Exception { unhandled(value); }
    default void a(IonNull value) throws Exception { unhandled(value); }
    default void b(IonSexp value) throws Exception { unhandled(value); }
    default void a(IonString value) throws Exception { unhandled(value); }
    default void a(IonStruct value) throws Exception { unhandled(value); }
    default void a(IonSymbol value) throws Exception { unhandled(value); }
    default void a(IonTimestamp value) throws Exception { unhandled(value); }
}

/* Stand-in for the Ion library's value types (see IonValue). */
package com.amazon.ion;

public enum IonType {
    NULL, BOOL, INT, FLOAT, DECIMAL, TIMESTAMP, SYMBOL, STRING, CLOB, BLOB, LIST, SEXP, STRUCT, DATAGRAM;

    public static boolean isContainer(IonType t) {
        return t == LIST || t == SEXP || t == STRUCT || t == DATAGRAM;
    }
}

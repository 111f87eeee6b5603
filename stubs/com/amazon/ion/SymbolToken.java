/* Stand-in for the Ion library's symbol: its text and id (see IonValue). */
package com.amazon.ion;

public interface SymbolToken {
    String getText();
    int getSid();

    default String a() { return getText(); }
}

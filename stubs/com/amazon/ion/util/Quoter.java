/* Stand-in for the Ion library's quoting helper (see com.amazon.ion.IonValue): text as an Ion string literal. */
package com.amazon.ion.util;

public final class Quoter {
    private Quoter() {
    }

    public static String quote(String text) {
        StringBuilder b = new StringBuilder();
        com.amazon.ion.impl.IonTextPrinter.string(b, text);
        return b.toString();
    }
}

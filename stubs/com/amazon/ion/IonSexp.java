/* Stand-in for the Ion library's sexp value (see IonValue). */
package com.amazon.ion;

public interface IonSexp extends IonSequence {
    IonSexp clone();

    default IonSexp f() { return clone(); }
}

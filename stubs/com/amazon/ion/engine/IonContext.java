/* Stand-in for the maker's Ion expression engine API (see IonEngine): a context that evaluates sexps. */
package com.amazon.ion.engine;

import com.amazon.ion.IonSexp;

public interface IonContext extends AutoCloseable {
    void evaluate(IonSexp expr);

    @Override
    void close();
}

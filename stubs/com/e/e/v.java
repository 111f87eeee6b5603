/* Stand-in (protobuf runtime, short names): LazyStringList, a list of texts kept as text or bytes. */
package com.e.e;

import java.util.List;

public interface v extends List<String> {

    /** The element as bytes. */
    g c(int index);

    /** Adds an element given as bytes. */
    void a(g element);
}

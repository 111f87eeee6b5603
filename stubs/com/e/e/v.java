/* Stand-in (protobuf runtime, short names): LazyStringList, a list of texts kept as text or bytes. */
package com.e.e;

import java.util.List;

import com.google.protobuf.ByteString;

public interface v extends List<String> {

    /** The element as bytes. */
    ByteString c(int index);

    /** Adds an element given as bytes. */
    void a(ByteString element);
}

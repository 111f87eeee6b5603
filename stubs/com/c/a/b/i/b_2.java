/* Stand-in: Jackson's TypeReference under its short name; hands on to jackson-core's. */
package com.c.a.b.i;

import com.fasterxml.jackson.core.type.TypeReference;

public abstract class b_2<T> extends TypeReference<T> {

    protected b_2() {
    }
}

/* Stand-in: Gson's JsonArray under its short name; wraps and hands on to Gson's. */
package com.e.c;

import com.google.gson.JsonArray;

public class i extends l {

    private final JsonArray array;

    public i() {
        this(new JsonArray());
    }

    i(JsonArray array) {
        super(array);
        this.array = array;
    }

    public void a(l value) {
        array.add(value == null ? null : value.element);
    }

    public void a(Number value) {
        array.add(value);
    }
}

/* Stand-in: Gson's GsonBuilder under its short name; hands on to Gson's. */
package com.e.c;

import com.google.gson.GsonBuilder;

public class g {

    private final GsonBuilder builder = new GsonBuilder().setFieldNamingStrategy(f.NAMES);

    public f k() {
        return new f(builder.create());
    }
}

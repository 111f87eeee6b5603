/* Stand-in: Gson under its short name; hands on to Gson, which names fields by the short-named
 * @SerializedName (a.c_2) where one is given. */
package com.e.c;

import com.e.c.a.c_2;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class f {

    static final FieldNamingStrategy NAMES = field -> {
        c_2 name = field.getAnnotation(c_2.class);
        return name == null ? field.getName() : name.a();
    };

    private final Gson gson;

    public f() {
        this(new GsonBuilder().setFieldNamingStrategy(NAMES).create());
    }

    f(Gson gson) {
        this.gson = gson;
    }

    public String a(l json) {
        return gson.toJson(json.element);
    }

    public String b(Object src) {
        return gson.toJson(src);
    }
}

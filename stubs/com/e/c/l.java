/* Stand-in: Gson's JsonElement under its short name; wraps and hands on to Gson's. */
package com.e.c;

import com.google.gson.JsonElement;

public class l {

    final JsonElement element;

    l(JsonElement element) {
        this.element = element;
    }

    static l of(JsonElement element) {
        if (element == null) {
            return null;
        } else if (element.isJsonObject()) {
            return new o(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            return new i(element.getAsJsonArray());
        }
        return new l(element);
    }

    public boolean u() {
        return element.isJsonNull();
    }

    public o v() {
        return new o(element.getAsJsonObject());
    }

    public l x() {
        return new l(element.getAsJsonPrimitive());
    }

    public String e() {
        return element.getAsString();
    }

    public double f() {
        return element.getAsDouble();
    }

    public long j() {
        return element.getAsLong();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof l && element.equals(((l) other).element);
    }

    @Override
    public int hashCode() {
        return element.hashCode();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}

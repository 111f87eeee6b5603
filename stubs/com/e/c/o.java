/* Stand-in: Gson's JsonObject under its short name; wraps and hands on to Gson's. */
package com.e.c;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class o extends l {

    private final JsonObject object;

    public o() {
        this(new JsonObject());
    }

    o(JsonObject object) {
        super(object);
        this.object = object;
    }

    public void a(String property, l value) {
        object.add(property, value == null ? null : value.element);
    }

    public void a(String property, String value) {
        object.addProperty(property, value);
    }

    public void a(String property, Number value) {
        object.addProperty(property, value);
    }

    public void a(String property, Boolean value) {
        object.addProperty(property, value);
    }

    public Set<Map.Entry<String, l>> b() {
        Set<Map.Entry<String, l>> entries = new LinkedHashSet<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), l.of(entry.getValue())));
        }
        return entries;
    }

    public l c(String property) {
        return l.of(object.get(property));
    }

    public l f(String property) {
        return l.of(object.get(property));
    }
}

/* Stand-in: org.json's JSONArray under its short name; each member hands on to org.json. */
package org.h;

import org.json.JSONArray;
import org.json.JSONTokener;

public class f extends JSONArray {

    public f() {
    }

    public f(String source) {
        this(new r(source));
    }

    public f(JSONTokener x) {
        super(x);
    }

    static f of(JSONArray a) {
        return a == null || a instanceof f ? (f) a : new f(a.toString());
    }

    public int a() {
        return length();
    }

    public Object a(int index) {
        return get(index);
    }

    public f a(Object value) {
        put(value);
        return this;
    }

    public j j(int index) {
        return j.of(getJSONObject(index));
    }

    public String l(int index) {
        return getString(index);
    }
}

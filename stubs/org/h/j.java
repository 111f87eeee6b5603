/* Stand-in: org.json's JSONObject under its short name; each member hands on to org.json. */
package org.h;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class j extends JSONObject {

    public j() {
    }

    public j(String source) {
        this(new r(source));
    }

    public j(JSONTokener x) {
        super(x);
    }

    public j(Map<?, ?> map) {
        super(map);
    }

    static j of(JSONObject o) {
        return o == null || o instanceof j ? (j) o : new j(o.toString());
    }

    public Object a(String key) {
        return get(key);
    }

    public j a(String key, Object value) {
        putOpt(key, value);
        return this;
    }

    public int a(String key, int fallback) {
        return optInt(key, fallback);
    }

    public boolean a(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    public double a(String key, double fallback) {
        return optDouble(key, fallback);
    }

    public String a(int indentFactor) {
        return toString(indentFactor);
    }

    public Iterator<String> b() {
        return keys();
    }

    public boolean b(String key) {
        return getBoolean(key);
    }

    public j b(String key, boolean value) {
        put(key, value);
        return this;
    }

    public j b(String key, int value) {
        put(key, value);
        return this;
    }

    public j b(String key, long value) {
        put(key, value);
        return this;
    }

    public j b(String key, double value) {
        put(key, value);
        return this;
    }

    public j b(String key, Object value) {
        append(key, value);
        return this;
    }

    public Set<String> c() {
        return keySet();
    }

    public j c(String key, Object value) {
        put(key, value);
        return this;
    }

    public double e(String key) {
        return getDouble(key);
    }

    public int h(String key) {
        return getInt(key);
    }

    public f i(String key) {
        return f.of(getJSONArray(key));
    }

    public j j(String key) {
        return of(getJSONObject(key));
    }

    public long k(String key) {
        return getLong(key);
    }

    public String l(String key) {
        return getString(key);
    }

    public boolean m(String key) {
        return has(key);
    }

    public boolean o(String key) {
        return isNull(key);
    }

    public f y(String key) {
        return f.of(optJSONArray(key));
    }

    public j z(String key) {
        return of(optJSONObject(key));
    }

    public long A(String key) {
        return optLong(key);
    }

    public Object H(String key) {
        return remove(key);
    }
}

package config.loader;

import java.util.List;
import java.util.Map;

/**
 * The value held by one {@link ConfigNode}: the data, the fully qualified key
 * ("domain.realm.key") and the source it was read from, and the load stage that set it.
 * Macros ("$ROOT", "$APP", ...) are expanded once, when a value is stored.
 */
class ValueStore {
    /** Load stage that stored the value; a later stage replaces an earlier one. */
    final int level;
    private final MacroExpander macros;
    private Object data;
    private String key;
    private String source;

    ValueStore(Object data, String key, String source, int level, MacroExpander macros) {
        this.macros = macros;
        // Macros are expanded here and on each later put or prepend, so data never holds an
        // unexpanded macro.
        this.data = macros.expandAll(data);
        this.key = key;
        this.source = source;
        this.level = level;
    }

    Object getData() {
        return data;
    }

    String getKey() {
        return key;
    }

    /** Appends a value ("key+ = ..."): lists are joined, maps merged, a single value added. */
    void put(Object v, String k, String s) {
        // The appended value goes after the held one; key and source become those of the latest
        // entry.
        data = join(data, macros.expandAll(v));
        key = k;
        source = s;
    }

    /** Puts a value in front of the one held, as a default that an appended value extends. */
    void prepend(Object v, String k, String s) {
        // The prepended value comes first and the key is kept. For maps, keys already held win
        // over the prepended ones.
        data = join(macros.expandAll(v), data);
        source = s;
    }

    /** Removes the given elements (list) or keys (map) from the value held. */
    void remove(Object v, String k, String s) {
        // A scalar value is left unchanged. A single v removes that element or key; List.of throws
        // on a null v.
        if (data instanceof List) {
            ((List) data).removeAll(v instanceof List ? (List) v : List.of(v));
        } else if (data instanceof Map) {
            ((Map) data).keySet().removeAll(v instanceof Map ? ((Map) v).keySet() : List.of(v));
        }
        source = s;
    }

    @SuppressWarnings("unchecked")
    private Object join(Object first, Object second) {
        // join changes first in place. A list second is concatenated; anything else is added as
        // one element.
        if (first instanceof List) {
            if (second instanceof List) {
                ((List) first).addAll((List) second);
            } else {
                ((List) first).add(second);
            }
            return first;
        }
        // Map entries from second replace equal keys in first. Any other pairing, such as a scalar
        // first, throws.
        if (first instanceof Map && second instanceof Map) {
            ((Map) first).putAll((Map) second);
            return first;
        }
        throw new ConfigException("Cannot append " + second + " to the value of " + key);
    }

    /** Writes "domain.realm.key = value; # source" on one line. */
    void appendTo(StringBuffer s) {
        StringBuilder value = new StringBuilder();
        ConformanceDumper.appendValue(data, value);
        // For example "*.*.path = /opt/bin/tool; # app.cfg".
        s.append(key).append(" = ").append(value).append("; # ").append(source).append('\n');
    }
}

package config.loader;

import java.util.List;
import java.util.Map;

/** A config entry looked up by its key path, with an optional default value.
 *
 * The entry is resolved on first access, from the given BrazilConfig or else
 * from the global one.
 *
 * Null keys or values are allowed, but a default value when supplied must be a
 * Map, a List or one of the following basic types: String, Boolean, Integer,
 * Long, Double.
 **/
public class ConfigValue {
    /* @Nonnull */ final private String key;
    /* @Nullable */ private ConfigNode node; // resolve on demand if it starts out null
    /* @Nullable */ private Object defaultValue;

    /** optional owner of the ConfigNode **/
    /* @Nullable */ private BrazilConfig source;

    //=========  Public API

    public ConfigValue(BrazilConfig anAppEnv, String key, Object defaultValue) {
        // The key and source are set before the default is validated, so an unsupported default
        // throws with the key in its message.
        this.key = key;
        this.source = anAppEnv;
        if (defaultValue == null) return;
        if (defaultValue instanceof Map || defaultValue instanceof List) {
            this.defaultValue = defaultValue;
        }
        else if (defaultValue instanceof String || defaultValue instanceof Integer
                 || defaultValue instanceof Long
                 || defaultValue instanceof Double || defaultValue instanceof Boolean) {
            // Scalar defaults are stored as their String form, so typed getters parse them the
            // same way as values read from config files.
            this.defaultValue = defaultValue.toString();
        }
        else {
            throw new ConfigException("Unsupported type for default value: " +
                                      defaultValue.getClass().getName() + "(key = " + key + ")");
        }
    }

    public ConfigValue(String key, Object defaultValue) {
        this(null, key, defaultValue);
    }

    public ConfigValue(BrazilConfig anAppEnv, String key) { this(anAppEnv, key, null); }

    public ConfigValue(String key) { this(key, null); }

    public ConfigValue(String key, double defaultValue) { this(key, Double.valueOf(defaultValue)); }

    public ConfigValue(String key, int defaultValue) { this(key, Integer.valueOf(defaultValue)); }

    public ConfigValue(String key, long defaultValue) { this(key, Long.valueOf(defaultValue)); }

    public ConfigValue(String key, boolean defaultValue) { this(key, Boolean.valueOf(defaultValue)); }

    /**
     * Used with a node that is already resolved; the source and the default stay null.
     */
    ConfigValue(ConfigNode node, String key) { this.node = node; this.key = key; }

    //=========  Accessor API


    /* @Nonnull */ public String getKey() { return key; }


    /* @Nullable */ public String getString() { return TypeConverters.asString(getValue()); }

    /* @Nullable */ public Map getMap() { return TypeConverters.asMap(getValue()); }

    /* @Nullable */ public List getList() { return TypeConverters.asList(getValue()); }

    /* @Nullable */ public Double getDouble() { return TypeConverters.asDouble(getValue()); }

    /* @Nullable */ public Integer getInteger() { return TypeConverters.asInteger(getValue()); }

    /* @Nullable */ public Boolean getBoolean() { return TypeConverters.asBoolean(getValue()); }


    /* @Nullable */ public Object getValue() {
        // A null node is looked up again on every call until an entry is found.
        if (node == null) resolve();
        // The default applies when there is no node or the node holds no value.
        return (node != null && node.getValue() != null) ? node.getValue().getData() : defaultValue;
    }

    /**
     * Without an explicit source the global config is used and remembered; if that is null too,
     * the node stays unresolved.
     */
    private void resolve() {
        if (source == null) {
            source = AppEnvironment.getInstance();
        }
        if (source != null) {
            node = source.getEntry(key);
        }
    }

}

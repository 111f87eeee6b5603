package config.loader;

/** struct for holding a key and its value */
public class KeyValue {
    /**
     * Both fields are public and can be changed.
     */
    public String key;
    public Object value;
    public KeyValue(String k, Object v) {
        key = k;
        value = v;
    }
    @Override
    public String toString() { return " " + key + " =  " + value; }

}

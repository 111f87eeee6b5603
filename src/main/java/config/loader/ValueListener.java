/*
 * Receives, through onValueChanged, the ConfigValue whose value changed.
 */
package config.loader;

public interface  ValueListener {
    void onValueChanged(ConfigValue cv);
} // interface ValueListener

package config.store;

import java.util.concurrent.Callable;

import config.loader.ConfigException;

/**
 * A configuration value computed on first use by the callable it is built with, then kept.
 * Registered as a macro value ("future") so that, for example, the host name is only looked up
 * when a value refers to it.
 */
public class ConfigStore {
    private final Callable<String> source;
    /**
     * A separate flag so that a null result is kept as well and not computed again.
     */
    private boolean resolved;
    private String value;

    public ConfigStore(Callable<String> source) {
        this.source = source;
    }

    /** Returns the value, computing it on the first call. */
    public synchronized String getValue() {
        if (!resolved) {
            try {
                value = source.call();
            } catch (Exception e) {
                throw new ConfigException("Unable to resolve config value", e);
            }
            // Set only after call() returns, so a failure leaves it unresolved and the next call
            // tries again.
            resolved = true;
        }
        return value;
    }
}

package config.loader;

/**
 * Runtime exception signalling a configuration error.
 */
public class ConfigException extends RuntimeException {
    /**
     * Constructor.
     *
     * @param msg
     *            The configuration error message.
     */
    public ConfigException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     *
     * @param msg
     *            The configuration error message.
     * @param cause
     *            The error that caused this exception.
     */
    public ConfigException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

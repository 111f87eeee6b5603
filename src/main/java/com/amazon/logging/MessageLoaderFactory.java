package com.amazon.logging;

/**
 * Factory to provide a singleton Logger2.
 */
public class MessageLoaderFactory {
    /**
     * The first call fixes the locale. Later calls with another locale still get the first
     * instance. reset is unsynchronized.
     */
    private static Logger2 instance = null;

    /**
     * create and return a singleton Logger2 for the specified locale
     * @param locale
     * @return a Logger2
     */
    public static synchronized Logger2 getInstance(final String locale) {
        if (instance == null) {
            instance = new Logger2(locale);
        }
        return instance;
    }

    /**
     * create and return a singleton Logger2 for the default locale (en)
     * @return a Logger2
     */
    public static synchronized Logger2 getInstance() {
        return getInstance("en");
    }

    /**
     * reset a singleton back to null
     */
    public static void reset() {
        instance = null;
    }
}

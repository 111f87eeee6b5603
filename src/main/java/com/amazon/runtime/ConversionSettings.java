package com.amazon.runtime;

/** Settings of the running conversion; content is processed once unless reprocessing is enabled. */
public final class ConversionSettings {
    /**
     * There is one instance for the process, created when the class is initialised.
     */
    private static final ConversionSettings INSTANCE = new ConversionSettings();

    /**
     * This is volatile so that a write from one thread is seen by readers on other threads. It
     * starts false.
     */
    private volatile boolean reprocessingEnabled;

    private ConversionSettings() {
    }

    public static ConversionSettings getInstance() {
        return INSTANCE;
    }

    public boolean isReprocessingEnabled() {
        return reprocessingEnabled;
    }
}

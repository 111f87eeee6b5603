package com.amazon.logging;

/**
 * Hands the adapter code the process's Logger2.
 */
public class AdapterLogger {

    /**
     * Returns what MessageLoaderFactory holds, the same object EventLoggers hands out.
     */
    public static Logger2 getInstance() {
        return MessageLoaderFactory.getInstance();
    }
}

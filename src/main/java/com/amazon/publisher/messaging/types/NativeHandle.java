package com.amazon.publisher.messaging.types;

/**
 * Abstracts the native JNI model types into a common, disposable interface
 */
public interface NativeHandle {
    /**
     * Gets the handle to the type.
     *
     * @return The native handle
     */
    long getHandle();

    /**
     * Disposes the native handle
     */
    void dispose();
}

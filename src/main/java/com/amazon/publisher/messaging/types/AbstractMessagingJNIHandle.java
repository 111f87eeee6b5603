package com.amazon.publisher.messaging.types;

/**
 * A set of sensible default implementations for the NativeHandle interface.
 */
public abstract class AbstractMessagingJNIHandle implements NativeHandle {

    /**
     * The native implementation's handle, used for disposal
     */
    protected long m_handle;

    /**
     * Constructor that receive the proxy's handle.
     *
     * @param handle The native handle
     */
    protected AbstractMessagingJNIHandle(final long handle) {
        // This value is passed to the subclasses' native methods, which use it to find their
        // native instance.
        m_handle = handle;
    }

    /**
     * Returns the native handle
     */
    @Override
    public long getHandle() {
        return m_handle;
    }

    @Override
    public abstract void dispose();

    /**
     * Finalizer style handle clean-up
     */
    @Override
    protected void finalize() {
        // Garbage collection calls dispose(), so an object disposed explicitly earlier has
        // dispose() called a second time here.
        dispose();
    }
}

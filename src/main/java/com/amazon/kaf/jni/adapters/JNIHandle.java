package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.NativeHandle;

/**
 * Base class to be used by all JNI layer wrappers that assert ownership to the C++ layer objects.
 * It holds the long value representing the pointer to the underlying C++ object.
 */
public abstract class JNIHandle implements NativeHandle {

    /**
     * Raw native pointer, set once in the constructor and never changed.
     */
    private long handle;

    JNIHandle(long handle) {
        this.handle = handle;
    }

    @Override
    public long getHandle() {
        return this.handle;
    }

    @Override
    public abstract void dispose();

    /**
     * Frees the native object when the wrapper is collected, so dispose may run both explicitly
     * and again at finalization.
     */
    @Override
    protected void finalize() {
        this.dispose();
    }
}

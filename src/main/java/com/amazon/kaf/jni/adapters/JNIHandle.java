package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.NativeHandle;

/**
 * Base class to be used by all JNI layer wrappers that assert ownership to the C++ layer objects.
 * It holds the long value representing the pointer to the underlying C++ object.
 */
public abstract class JNIHandle implements NativeHandle {

    /**
     * Raw native pointer, set in the constructor and cleared once dispose has freed it.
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
     * Called by dispose after the native object is freed, so finalization does not free it again.
     */
    void clearHandle() {
        this.handle = 0;
    }

    /**
     * Frees the native object when the wrapper is collected, unless dispose has already cleared
     * the handle.
     */
    @Override
    protected void finalize() {
        if (this.handle != 0) {
            this.dispose();
        }
    }
}

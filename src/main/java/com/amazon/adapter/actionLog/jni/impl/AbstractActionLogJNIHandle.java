package com.amazon.adapter.actionLog.jni.impl;

import com.amazon.adapter.actionLog.jni.interfaces.ActionLogJNIHandle;

/**
 * The basic ActionLogJNIHandle implementation. Manages
 * the handle field and will call dispose on finalize.
 * Otherwise, does nothing.
 */
public abstract class AbstractActionLogJNIHandle implements ActionLogJNIHandle {
    
    /**
     * A value of zero means no native object is held.
     */
    protected long mHandle;

    protected AbstractActionLogJNIHandle(long handle) {
        this.mHandle = handle;
    }
    
    /**
     * Returns the handle to the native object.
     * @return the handle
     */
    @Override
    public long getHandle() {
        return mHandle;
    }

    /**
     * Calls dispose so the native object is released
     * when this handle is garbage collected.
     */
    @Override
    protected void finalize() {
        // Runs on the garbage collector's thread, so dispose may run after an explicit dispose
        // already did.
        this.dispose();
    }

    /**
     * The abstract dispose method. Subclasses should implement
     * their JNI dispose method and can use this for any
     * local cleanup.
     */
    @Override
    public abstract void dispose();
}

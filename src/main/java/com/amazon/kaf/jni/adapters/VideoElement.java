/*
 * Presents a native video element as an interactive element. The operations inherited from
 * DelegatingInteractiveElement run on a wrapper obtained from asInteractiveElementNative, while
 * the video resource accessors throw UnsupportedOperationException.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.VideoElementApi;

public class VideoElement extends DelegatingInteractiveElement implements VideoElementApi{

    VideoElement(long storage) {
        super(storage);
    }

    @Override
    public void setVideoResource(String key) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public String getVideoResource() {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Asked of native code on every call, so each forwarded method gets a new InteractiveElement
     * wrapper; a zero handle gives null.
     */
    @Override
    public InteractiveElementApi getDelegate() {
        final long handle = asInteractiveElementNative();
        if (handle != 0L) {
            return new InteractiveElement(handle);
        }
        return null;
    }

    @Override
    public VideoElementApi getSelf() {
        return this;
    }

    @Override
    public void dispose() {
        disposeNative();
    }

    private native void setVideoResourceNative(String key);
    private native String getVideoResourceNative();
    private native long asInteractiveElementNative();
    private native void disposeNative();
}

/*
 * Wraps a native inline element and exposes the container embedded in it as a Container wrapper.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.InlineElementApi;
import com.amazon.kaf.kfx.Page;

public class InlineElement extends JNIHandle implements InlineElementApi {

    @Override
    public Page getEmbeddedContainer() throws KafException {
        Page container = null;
        long handle = getNativeEmbeddedcontainer();
        // A zero handle means there is no embedded container, and the method returns null.
        if (handle != 0) {
            container = new Container(handle);
        }
        return container;
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native long getNativeEmbeddedcontainer();

    InlineElement(long handle) {
        super(handle);
    }
}

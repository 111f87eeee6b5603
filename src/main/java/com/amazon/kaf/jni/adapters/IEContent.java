/*
 * Wraps a native content object that builds PropertyValue wrappers from strings and reads strings
 * back out of them.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.IEContentApi;
import com.amazon.kaf.kfx.PropertyValueApi;

public class IEContent extends JNIHandle implements IEContentApi {

    IEContent(long handle) {
        super(handle);
    }

    @Override
    public PropertyValueApi createPropertyValue(String name) {
        // A null name is rejected here with a NullPointerException, before it can reach the native
        // call.
        if (name == null) {
            throw new NullPointerException("String null");
        }
        PropertyValueApi propertyValue = null;
        long handle = createPropertyValueNative(name);
        // A zero handle from native code yields null instead of a wrapper.
        if (handle != 0) {
            propertyValue = new PropertyValue(handle);
        }

        return propertyValue;
    }

    @Override
    public String getString(PropertyValueApi value) {
        if (value == null) {
            throw new NullPointerException("KAFPropertyValue null");
        }
        // The value must be a PropertyValue wrapper, because its raw handle is what is passed on.
        return getStringFromPropertyValueNative(((PropertyValue) value).getHandle());
    }

    @Override
    public void dispose() {
        this.disposeNative();
    }

    private native long createPropertyValueNative(String name);

    private native String getStringFromPropertyValueNative(long handle);

    private native void disposeNative();
}

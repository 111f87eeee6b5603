/*
 * Wraps a native embedded font element whose properties are set, read and removed by registry id.
 * Its id, element type, absolute path and dirty, deleted or clean state are all held in native
 * code. Setters pass the handle of a PropertyValue wrapper, and getters wrap a returned handle
 * only when it is non-zero. The element type is resolved in two steps: the native integer becomes
 * a registry name, and that name becomes an ElementType2 constant.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

public class EmbeddedFont extends JNIHandle implements EmbeddedFontApi {

    EmbeddedFont(long handle) {
        super(handle);
    }

    @Override
    public void setProperty(KafRegistry propertyName,
                            PropertyValueApi propertyValue) throws KafException {
        // Only a PropertyValue from this package is accepted, because its raw handle is what
        // native code stores.
        setNativeProperty(propertyName.getId(), ((PropertyValue) propertyValue).getHandle());
    }

    @Override
    public void removeProperty(KafRegistry propertyName) {
        removeNativeProperty(propertyName.getId());
    }

    @Override
    public PropertyValueApi getProperty(KafRegistry propertyName) {
        long handle = getNativeProperty(propertyName.getId());
        PropertyValueApi propertyValue = null;

        // Zero stands for an absent property, so the method returns null rather than a wrapper
        // around a null pointer.
        if (handle != 0) {
            propertyValue = new PropertyValue(handle);
        }
        return propertyValue;
    }

    @Override
    public List<KafRegistry> getPropertyNames() {
        return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
    }

    @Override
    public long getId() {
        return getNativeID();
    }

    @Override
    public StyleEnums.ElementType2 getElementType() {
        // The native int is turned into a property name through PropertyNameUtil, and that name's
        // string then selects the ElementType2 constant through getValueOf.
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.getPropertyName(
                getNativeElementType()).getName());
    }

    @Override
    public String getAbsolutePath() {
        return getNativeAbsolutePath();
    }

    @Override
    public void register() {
        registerNative();
    }

    @Override
    public void markDirty() {
        markAsDirtyNative();
    }

    @Override
    public void markDeleted() {
        markAsDeletedNative();
    }

    @Override
    public void markClean() {
        markAsCleanNative();
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native long getNativeID();

    private native int getNativeElementType();

    private native void registerNative();

    private native void markAsDirtyNative();

    private native void markAsDeletedNative();

    private native void markAsCleanNative();

    private native long getNativeProperty(long nativeID);

    private native void setNativeProperty(long propertyName,
                                          long propertyValueHandle);

    private native void removeNativeProperty(long nativeID);

    private native void setNativePosition(long position);

    private native long getNativePostion();

    private native long[] getNativePropertyNames();

    private native String getNativeAbsolutePath();
}

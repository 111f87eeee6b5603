/*
 * Wraps a native anchor through the handle kept by JNIHandle. Each ContentContainer method
 * forwards to a private native method. Properties are keyed by KafRegistry handles and take
 * PropertyValue handles as values. One position is stored with addItem and read back with getRoot.
 * Native lookups that return a zero handle come back as null instead of a wrapper.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums.ElementType2;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

/**
 * Native-backed anchor element holding a position and a set of properties.
 */
public class Anchor extends JNIHandle implements ContentContainer {

    Anchor(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public long getId() {
        return getNativeID();
    }

    @Override
    public ElementType2 getElementType() {
        // Native code reports the element type as an int. PropertyNameUtil turns that int into a
        // property name, and the name's string is then matched to an ElementType2 constant.
        return ElementType2.getValueOf(PropertyNameUtil.getPropertyName(
                getNativeElementType()).getName());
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
    public void addChild(KafRegistry key, PropertyValueApi value)
            throws KafException {
        long keyHandle = key.getHandle();
        // The value must be the JNI PropertyValue adapter, or the cast throws ClassCastException.
        // The property is then stored natively under the key's handle.
        long valueHandle = ((PropertyValue) value).getHandle();
        setNativeProperty(keyHandle, valueHandle);
    }

    @Override
    public void removeChild(KafRegistry key) {
        long keyHandle = key.getHandle();
        removeNativeProperty(keyHandle);
    }

    @Override
    public PropertyValueApi getChildSlot(KafRegistry key) {
        long keyHandle = key.getHandle();
        long resultHandle = getNativeProperty(keyHandle);
        PropertyValue result = null;
        // A zero handle means no property exists for this key, so null is returned.
        if (resultHandle != 0) {
            result = new PropertyValue(resultHandle);
        }
        return result;
    }

    @Override
    public void addItem(PositionApi item) throws KafException {
        // Replaces the anchor's single native position with the given Position's handle. Other
        // PositionApi implementations throw ClassCastException.
        setNativePosition(((Position) item).getHandle());
    }

    @Override
    public PositionApi getRoot() {
        // The native getter name is spelled getNativePostion, so any rename must match the native
        // symbol. A zero handle means no position is set and yields null.
        long resultHandle = getNativePostion();
        if (resultHandle != 0) {
            return new Position(resultHandle);
        } else {
            return null;
        }
    }

    @Override
    public List<KafRegistry> getChildren() {
        // Native code returns the key handles as a long array, and PropertyNameUtil converts them
        // into KafRegistry entries.
        return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
    }

    @Override
    public void dispose() {
        // Deletes the native anchor; the Java wrapper keeps the same handle afterwards.
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native long getNativeID();

    private native int getNativeElementType();

    private native void registerNative();

    private native void markAsDirtyNative();

    private native void markAsDeletedNative();

    private native void markAsCleanNative();

    private native long getNativeProperty(long nativeKeyHandle);

    private native void setNativeProperty(long nativeKeyHandle,
            long nativeValueHandle);

    private native void removeNativeProperty(long nativeKeyHandle);

    private native void setNativePosition(long nativePositionHandle);

    private native long getNativePostion();

    private native long[] getNativePropertyNames();
}

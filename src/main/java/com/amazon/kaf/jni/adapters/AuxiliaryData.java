/*
 * Gives a native auxiliary data entry a slot-map view, working through the handle held by
 * JNIHandle. Slots are read, written and cleared by the key's string name, not by its handle.
 * There is also a lookup by numeric id. A zero native handle is returned as null, and the list of
 * keys comes from a native string array.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums.ElementType2;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.Arrays;
import java.util.List;

/**
 * AuxiliaryData type entry.
 */
public class AuxiliaryData extends JNIHandle implements SlotMap {
    AuxiliaryData(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public long getId() {
        return getNativeID();
    }

    @Override
    public ElementType2 getElementType() {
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
    public PropertyValueApi getSlot(KafRegistry key) {
        PropertyValue value = null;
        // Unlike the property calls in Anchor, this lookup passes key.getName(), so two registry
        // entries with the same name reach the same slot.
        long valueHandle = getNativeMetadatum(key.getName());
        if (valueHandle != 0) {
            value = new PropertyValue(valueHandle);
        }
        return value;
    }

    /**
     * Looks the slot up by the name of the property id.
     */
    @Override
    public PropertyValueApi getSlot(long id) {
        // Sends the numeric id straight to native code without turning it into a name. A zero
        // handle from native code gives null.
        long valueHandle = getNativeMetadatumById(id);
        return valueHandle != 0 ? new PropertyValue(valueHandle) : null;
    }

    @Override
    public void putSlot(KafRegistry key, PropertyValueApi property)
            throws KafException {
        // The property must be the JNI PropertyValue adapter, or the cast throws
        // ClassCastException. Only its handle is given to native code.
        setNativeMetadatum(key.getName(),
                ((PropertyValue) property).getHandle());
    }

    @Override
    public void clearSlot(KafRegistry key) {
        removeNativeMetadatum(key.getName());
    }

    @Override
    public List<String> getKeys() {
        // Arrays.asList wraps the native array as a fixed-size list, so add or remove on the
        // result throws UnsupportedOperationException. A null array from native code makes this
        // call throw NullPointerException.
        return Arrays.asList(getNativeMetadataKeys());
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

    private native long getNativeMetadatum(String key);

    private native long getNativeMetadatumById(long id);

    private native void setNativeMetadatum(String key, long nativePropertyHandle);

    private native void removeNativeMetadatum(String key);

    private native String[] getNativeMetadataKeys();
}

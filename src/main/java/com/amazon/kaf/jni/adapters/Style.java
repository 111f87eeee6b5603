/*
 * Wraps a native style definition that stores property values keyed by registry native ids.
 * setProperty sends a PropertyValue handle, getProperty wraps a non-zero handle, and
 * getPropertyNames maps the native id array back to registry entries. Lifecycle calls forward to
 * native methods on the same handle.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

/**
 * A StyleDefinition maintains KFX PropertyList's.
 * 
 */
public class Style extends JNIHandle implements StyleApi {
    Style(long handle) {
        super(handle);
    }

    @Override
    public long getId() {
        return getNativeID();
    }

    @Override
    public StyleEnums.ElementType2 getElementType() {
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.toElementName((int)getNativeElementType()).getTypeName());
    }

    @Override
    public void register() {
        registerNative();
    }

    @Override
    public void markAsDirty() {
        markAsDirtyNative();
    }

    @Override
    public void markAsDeleted() {
        markAsDeletedNative();
    }

    @Override
    public void markAsClean() {
        markAsCleanNative();
    }

    @Override
    public boolean setProperty(KafRegistry name, PropertyValueApi value) {
        // The value must be this package's PropertyValue, or a ClassCastException is thrown. True
        // is returned without any native result being checked.
        setNativeProperty(name.getNativeId(),((PropertyValue)value).getHandle());

        return true;
    }

    @Override
    public PropertyValueApi getProperty(KafRegistry name) {
        // A zero handle means the property is not set, and the method returns null.
        long handle = getNativeProperty(name.getNativeId());
        PropertyValue value =  null;
        if(handle != 0){
            value = new PropertyValue(handle);
        }	
        return value;
    }

    /**
     * Terminates this Style. Once terminated no other calls can be made to this
     * Style object instance.
     */
    @Override
    public void dispose() {
        deleteNativeObject();
    }

    
    @Override
    public List<KafRegistry> getPropertyNames() {
    	// Native property ids are converted to registry entries by PropertyNameUtil.
    	return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
    }

    private native void deleteNativeObject();

    private native long getNativeID();
    private native long getNativeElementType();
    private native void registerNative();
    private native void markAsDirtyNative();
    private native void markAsDeletedNative();
    private native void markAsCleanNative();
    private native void setNativeProperty(long nativePId, long valHandle);
    private native long getNativeProperty(long nativePId);
    private native long[] getNativePropertyNames();

}

/*
 * Wraps a native style event that applies properties over a span. The span's start and length are
 * each read as a native handle and wrapped as an Offset. Properties are written one at a time by
 * registry native id and read back together as a PropertyList. A zero handle yields null.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEventApi;

/**
 * A style event marks the description of the various Document style events
 * supported to date.
 * A style event allows for applying style properties to an {@link OffsetType}.
 * 
 */
public class StyleEvent extends JNIHandle implements StyleEventApi {

	StyleEvent(long handle) {
		super(handle);
	}

	@Override
	public OffsetType getOffset() {
		// getOffset and getLength both wrap their handle in the same Offset type. Zero gives null.
		long handle = getNativeOffset();
		OffsetType OffsetType = null;
		if(handle != 0){
			OffsetType = new Offset(handle);
		}
		return OffsetType;
	}

	@Override
	public OffsetType getLength() {
		long handle = getNativeLength();
		OffsetType OffsetType = null;
		if(handle != 0){
			OffsetType = new Offset(handle);
		}
		return OffsetType;
	}

	@Override
	public void setProperty(KafRegistry propName, PropertyValueApi propValue) throws KafException {
		// The value must be this package's PropertyValue, or a ClassCastException is thrown.
		setNativeProperty(propName.getNativeId(), ((PropertyValue)propValue).getHandle());

	}

	@Override
	public PropertyListApi getProperties() {
		// A zero handle means no property list exists, so the method returns null.
		long handle = getNativeProperties();
		PropertyListApi propertyList  = null;
		if(handle != 0){
			propertyList = new PropertyList(handle);
		}
		return propertyList;
	}

	@Override
	public void dispose() {
		deleteNativeObject();

	}

	private native void deleteNativeObject();

	private native void setNativeProperty(long propNativeId, long valHandle);

	private native long getNativeProperties();

	private native long getNativeLength();

	private native long getNativeOffset();
}

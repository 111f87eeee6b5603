/*
 * Wraps a native resource object behind ResourceApi. Each public call forwards to a private native
 * method that works on the handle given to the constructor. Properties cross the boundary as
 * numbers: setProperty sends the registry entry's native id together with the value's handle, and
 * getProperty wraps any non-zero handle it gets back in a new PropertyValue. Element types and
 * property-name lists come back as native numbers, which PropertyNameUtil turns into API enums and
 * registry entries.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

/**
 * A Resource represents external asset (currently only files are supported) utilized by the Book.
 *<p>
 * For usability, an association between Properties and Resources is required. For example a
 * Resource may have a Mimetype Property.
 */
public class Resource extends JNIHandle implements ResourceApi{

	
	/**
	 * Package-private, so only code in this package can wrap a native handle as a Resource.
	 */
	Resource(long handle) {
		super(handle);
	}
	
	@Override
	public long getId() {
		return getNativeID();
	}

	@Override
	public StyleEnums.ElementType2 getElementType() {
		// The native element type is a long, cast to int and mapped to an element name. That
		// name's type name is then looked up in ElementType2, so the numeric code and the enum
		// must agree.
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
	public void setProperty(KafRegistry name, PropertyValueApi value) throws KafException {
		// The value must be this package's PropertyValue. Any other PropertyValueApi
		// implementation fails the cast with a ClassCastException before native code is reached.
		setNativeProperty(name.getNativeId(), ((PropertyValue)value).getHandle());
	}

	@Override
	public PropertyValueApi getProperty(KafRegistry name) {
		// Delegates with local set to false.
		return this.getProperty(name, false);
	}

	@Override
	public PropertyValueApi getProperty(KafRegistry name, boolean local) {
		PropertyValue value = null;
		// A zero handle means the property has no value, and the method then returns null rather
		// than an empty wrapper.
		long handle = getNativeProperty(name.getNativeId());
		if(handle != 0){
			value = new PropertyValue(handle);
		}
		return value;
	}

	@Override
	public String getAbsolutePath() {
		return getNativeAbsolutePath();
	}

	@Override
	public void setResourceFile(String resourceFile, long encoding) throws KafException {
		setNativeResourceFile(resourceFile, encoding);
	}

	@Override
	public void setResources(List<ResourceApi> resources) throws KafException {
		throw new RuntimeException("not implmented");
	
	}

	@Override
	public void clearResources() throws KafException {
		throw new RuntimeException("not implmented");
	
	}

	@Override
	public List<ResourceApi> getResources() {
		throw new RuntimeException("not implmented");
	}

	@Override
	public void saveToFile(String destDir) throws KafException {
		// The destination directory string is handed to native code unchanged.
		saveNativetoFile(destDir);
           
	}

	@Override
	public void dispose() {
		// Releases the native object. No Java-side field is touched here.
		deleteNativeObject();

	}

	@Override
	public List<KafRegistry> getPropertyNames() {
		// Native code returns property ids as a long array, which PropertyNameUtil maps to
		// registry entries.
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
     private native String getNativeAbsolutePath();
     private native void setNativeResourceFile(String file, long encoding);
     private native  void saveNativetoFile(String destDir);
     private native long[] getNativePropertyNames();
}

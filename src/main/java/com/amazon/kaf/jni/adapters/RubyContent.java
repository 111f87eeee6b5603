/*
 * Wraps a native ruby-content object, forwarding the shared element calls (id, element type,
 * register, dirty/deleted/clean marks) to native methods. Ruby containers are attached as Pages
 * but are sent to native code as the handle of the page's parent Container. Containers are looked
 * up by an int id, and a zero native handle yields null.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

/**
 *  Represents Ruby Content.
 *
 */
public class RubyContent extends JNIHandle implements RubyContentApi {

	RubyContent(long handle) {
		super(handle);

	}

	@Override
	public void dispose() {
		deleteNativeObject();

	}

	private native void deleteNativeObject();

	private native long getNativeID();

	private native long getNativeElementType();

	@Override
	public long getId() {
		return getNativeID();
	}

	@Override
	public StyleEnums.ElementType2 getElementType() {
        // The native type number is cast to int, mapped to an element name, and its type name is
        // resolved in ElementType2.
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.toElementName((int)getNativeElementType()).getTypeName());
	}

	private native void registerNative();

	@Override
	public void register() {
		registerNative();

	}

	private native void markAsDirtyNative();

	@Override
	public void markAsDirty() {
		markAsDirtyNative();

	}

	private native void markAsDeletedNative();

	@Override
	public void markAsDeleted() {
		markAsDeletedNative();

	}

	private native void markAsCleanNative();

	@Override
	public void markAsClean() {
		markAsCleanNative();

	}

	@Override
	public long getRubyName() {
		return getNativeRubyName();
	}

	private native long getNativeRubyName();

	@Override
	public int appendRubyContainer(Page rubyContainer) {
		// The handle passed is that of the page's parent, cast to Container, not the page itself.
		// A page whose parent is not a Container throws ClassCastException. The int returned by
		// native code is passed back to the caller unchanged.
		return appendNativeRubyContainer(((Container) rubyContainer.getParent()).getHandle());
	}

	private native int appendNativeRubyContainer(long rubyContainerHandle);

	@Override
	public int appendRubyContainer(Page container, boolean rubyContainer) {
		// Same parent-Container handle rule as the single-argument form, plus the rubyContainer
		// flag sent to the extended native call.
		return appendNativeRubyContainerExt(((Container) container.getParent()).getHandle(), rubyContainer);
	}

	private native int appendNativeRubyContainerExt(long rubyContainerHandle, boolean rubyContainer);
    
	@Override
	public Page getRubyContainerById(int containerId) {
		// A zero handle means no container with that id, so the method returns null.
		long handle = getNativeRubyContainerById(containerId);
		Container container = null;
		if(handle != 0){
			container = new Container(handle);
		}
		return container;
	}

	private native long getNativeRubyContainerById(int containerId);

}

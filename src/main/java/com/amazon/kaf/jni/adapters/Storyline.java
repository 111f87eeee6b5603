/*
 * Wraps a native storyline and adds containers to it by handle. Pages are sent to native code as
 * their parent Container's handle. Reading and removing children both go through a ContentList,
 * which getContentList builds fresh on each call from the native content-list handle. Zero handles
 * become null.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageList;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

/**
 * This class should be used to work with a storyline instance associated with a Book's
 * content. This class provides methods to add containers to the storyline.
 * 
 */
public class Storyline extends JNIHandle implements StorylineApi {

	Storyline(long handle) {
		super(handle);
	}

	@Override
	public long getId() {
		return getNativeID();
	}

	@Override
	public StyleEnums.ElementType2 getElementType() {
        // The native type number is cast to int, turned into an element name, and resolved in
        // ElementType2.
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
	public void addContainer(Page page) throws KafException {
		// The handle sent is that of the page's parent, cast to Container. A page whose parent is
		// some other type throws ClassCastException.
		addNativeContainer(((Container)page.getParent()).getHandle());
	}

	@Override
	public void addContainerAt(Page container, long index) throws KafException {
		// Same parent-Container rule as addContainer. The index is passed to native code unchanged
		// as a long.
		addNativecontainerAt(((Container)container.getParent()).getHandle(),index);
	}

	@Override
	public Page getContainerWithId(long containerId) {
		// A zero handle means no container has that id, so the method returns null.
		long containerHandle = getNativeContainerWithId(containerId);
		Container container = null;
		if(containerHandle != 0){
			container = new Container(containerHandle);
		}
		return container;

	}

	@Override
	public List<Page> getContainers() {
		// Goes through getContentList. If native code returns a zero list handle, that method
		// returns null and this call throws NullPointerException.
		return getContentList().getPages();
	}

	@Override
	public PageList getContentList() {
		
		long containerListHandle = getNativeContentList();
		ContentList contentList = null;
		if(containerListHandle != 0){
			// The ContentList receives this storyline along with the native list handle.
			contentList = new ContentList(containerListHandle, this);
		}
		return contentList;
	}

	@Override
	public void removeChild(long childObjectId) {
                // Removal by object id is done by a newly built ContentList. As with
                // getContainers, a zero list handle makes this call throw NullPointerException.
                getContentList().removeChild(childObjectId);

	}

	@Override
	public void dispose() {
		deleteNativeObject();

	}

	private native void deleteNativeObject();

    private native long getNativeID();
    private native long getNativeElementType();
    private native void registerNative();
    private native void markAsDirtyNative();
    private native void markAsDeletedNative();
    private native void markAsCleanNative();
    private native void addNativeContainer(long containerHandle);
    private native void addNativecontainerAt(long containerHandle, long index);
    private native long getNativeContainerWithId(long id);
    private native long getNativeContentList();
    private native void removeNativeChildrenAt(long index);

}

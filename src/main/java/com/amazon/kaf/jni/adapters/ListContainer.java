/*
 * Wraps a native list container that creates list items inside itself and reports its parent page
 * container. Both conversion methods return null, because it is neither a text container nor a
 * block container.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.ListContainerApi;
import com.amazon.kaf.kfx.ListItemContainerApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.TextContainerApi;

public class ListContainer extends DelegatingContainer implements
        ListContainerApi {


    public ListContainer(long handle) {
        super(handle);
    }

    private native long getNativeContainerBase();

    @Override
    public Page getContainer() {

        // Wrapped only when the native handle is non-zero, so a missing parent yields null.
        long handle = getNativeContainerBase();
        return handle != 0 ? new Container(handle) : null;
    }

    private native long nativeCreateAndAddListItemContainer();

    @Override
    public ListItemContainerApi createListItem() {
        // A single native call both creates the item container and adds it to this list. A zero
        // handle yields null instead of a wrapper.
        long langeHandle = nativeCreateAndAddListItemContainer();
        ListItemContainerApi container = null;
        if (langeHandle != 0) {
            container = new ListItemContainer(langeHandle);
        }
        return container;
    }

    @Override
    public TextContainerApi asTextContainer()
            throws KafException {
        return null;
    }

    @Override
    public ImageContainerApi asBlockContainer()
            throws KafException {
        return null;
    }
}

/*
 * Wraps a native KVG container that keeps a list of shapes, each given as a PropertyList, and
 * reports its parent page container. Both conversion methods return null, because it is neither a
 * text container nor a block container.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.KvgContainerApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.TextContainerApi;

public class KVGContainer extends DelegatingContainer implements
        KvgContainerApi {

    public KVGContainer(long handle) {
        super(handle);
    }

    @Override
    public Page getContainer() {
        Page rtrn = null;
        long handle = getNativeContainerBase();
        // Zero from native code means there is no parent container, so the method returns null.
        if (handle != 0) {
            rtrn = new Container(handle);
        }
        return rtrn;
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

    private native long getNativeContainerBase();

    @Override
    public void addShape(PropertyListApi shape) throws KafException {
        // A null shape is ignored silently rather than raising an error, and removeShape does the
        // same.
        if (shape == null) {
            return;
        }
        // The shape must be a PropertyList from this package, because its handle is what is added
        // to the native list.
        nativeAddToShapeList(((PropertyList) shape).getHandle());
    }

    private native long nativeAddToShapeList(long listHandle);

    private native long nativeRemoveFromShapeList(long listHandle);

    @Override
    public void removeShape(PropertyListApi shape) throws KafException {
        if (shape == null) {
            return;
        }
        nativeRemoveFromShapeList(((PropertyList) shape).getHandle());
    }

}

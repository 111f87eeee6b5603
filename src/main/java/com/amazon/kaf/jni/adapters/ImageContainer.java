/*
 * Wraps a native image container that holds one resource and reports its parent page container.
 * Both the resource and the parent come back as new wrappers around native handles, or as null
 * when the handle is zero.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.TextContainerApi;

public class ImageContainer extends DelegatingContainer implements
        ImageContainerApi {

    public ImageContainer(long handle) {

        super(handle);
    }

    @Override
    public TextContainerApi asTextContainer() throws KafException {

        // Returns null because this is an image container, while asBlockContainer returns the
        // object itself.
        return null;
    }

    @Override
    public ImageContainerApi asBlockContainer() throws KafException {

        return this;
    }

    @Override
    public void setResource(ResourceApi resource) throws KafException {
        // Requires a Resource from this package, because its handle is what is handed to native
        // code.
        setNativeResource(((Resource) resource).getHandle());
    }

    @Override
    public ResourceApi getResource() {
        ResourceApi resource = null;
        long handle = getNativeResource();
        if (handle != 0) {
            resource = new Resource(handle);
        }

        return resource;
    }

    @Override
    public Page getContainer() {
        Page page = null;
        long handle = getNativeContainer();
        if (handle != 0) {
            page = new Container(handle);
        }
        return page;
    }

    private native void setNativeResource(long resourceHandle);

    private native long getNativeResource();

    private native long getNativeContainer();
}

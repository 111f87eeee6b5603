/*
 * Wraps a native navigation provider that looks up, adds and removes navigation containers keyed
 * by NavigationType. Each type is passed to native code as its numeric value, and each added
 * container as the handle of its NavigationContainer wrapper.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.NavigationProviderApi;
import com.amazon.kaf.kfx.StyleEnums;

public class NavigationProvider extends JNIHandle implements NavigationProviderApi {

    NavigationProvider(long handle) {
        super(handle);
    }

    @Override
    public boolean hasContainer(StyleEnums.NavigationType type) {
        return this.hasNativeNavigationContainer(type.getValue());
    }

    @Override
    public void addContainer(NavigationContainerApi container) throws KafException {
        // The container must be a NavigationContainer from this package, because its handle is
        // what native code receives. No type is passed here.
        this.addNativeNavigationContainer(((NavigationContainer) container).getHandle());
    }

    @Override
    public NavigationContainerApi getContainer(StyleEnums.NavigationType type) {
        NavigationContainerApi container = null;
        long handle = this.getNativeNavigationContainer(type.getValue());
        // A zero handle means there is no container of that type, so the method returns null.
        // Otherwise it makes a new wrapper on each call.
        if (handle != 0) {
            container = new NavigationContainer(handle);
        }
        return container;
    }

    @Override
    public void removeContainer(StyleEnums.NavigationType type) throws KafException {
        this.removeNativeNavigationContainer(type.getValue());
    }

    @Override
    public void dispose() {
        this.deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native boolean hasNativeNavigationContainer(long type);

    private native void addNativeNavigationContainer(long handle);

    private native void removeNativeNavigationContainer(long type);

    private native long getNativeNavigationContainer(long type);

}

/*
 * Wraps a native navigation container that holds an indexed list of navigation units and tracks
 * its own id, element type and dirty, deleted or clean state. Children can be added one at a time
 * or in batches, optionally at a position, by passing the raw handles of NavigationUnit wrappers.
 * They are read back as new wrappers around the handles that native code returns. Counting,
 * removal by index and clearing all happen on the native side.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationContainer extends JNIHandle implements NavigationContainerApi {

    NavigationContainer(long handle) {
        super(handle);
    }

    @Override
    public long getId() {
        return this.getNativeID();
    }

    @Override
    public StyleEnums.ElementType2 getElementType() {
        // The native element type comes back as a long and is narrowed to int before
        // PropertyNameUtil maps it to a name. That name's string then selects the ElementType2
        // constant.
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.getPropertyName((int) this.getNativeElementType())
                .getName());
    }

    @Override
    public void register() {
        this.registerNative();
    }

    @Override
    public void markDirty() {
        this.markAsDirtyNative();
    }

    @Override
    public void markDeleted() {
        this.markAsDeletedNative();
    }

    @Override
    public void markClean() {
        this.markAsCleanNative();
    }

    @Override
    public void addChild(NavigationUnitApi element) throws KafException {
        // Each child must be a NavigationUnit from this package, or the cast throws
        // ClassCastException.
        this.addNativeChild(((NavigationUnit) element).getHandle());
    }

    @Override
    public void addChildAt(NavigationUnitApi element, long index) throws KafException {
        this.addNativeChildAt(((NavigationUnit) element).getHandle(), index);
    }

    @Override
    public void addChildren(List<NavigationUnitApi> list) throws KafException {

        // Handles are copied into a long array in list order, so native code receives the whole
        // batch in one call. An element that is not a NavigationUnit throws ClassCastException
        // before anything is added, and a null list throws NullPointerException.
        long[] nativeHandleArray = new long[list.size()];

        int i = 0;
        for (NavigationUnitApi element : list) {
            nativeHandleArray[i++] = ((NavigationUnit) element).getHandle();
        }
        this.addNativeChildren(nativeHandleArray);
    }

    @Override
    public void addChildrenAt(List<NavigationUnitApi> list, long index) throws KafException {
        long[] nativeHandleArray = new long[list.size()];

        int i = 0;
        for (NavigationUnitApi element : list) {
            nativeHandleArray[i++] = ((NavigationUnit) element).getHandle();
        }
        this.addNativeChildrenAt(nativeHandleArray, index);

    }

    @Override
    public void removeChildAt(long index) {
        this.removeNativeChildAt(index);
    }

    @Override
    public long getChildrenCount() {
        return this.getNativeChildrenCount();
    }

    @Override
    public List<NavigationUnitApi> getChildren() {
        List<NavigationUnitApi> list = new ArrayList<NavigationUnitApi>();
        long[] handles = getNativeNavigationUnits();
        // Every returned handle, including zero, becomes a new NavigationUnit wrapper, so two
        // handles give two fresh wrappers on each call.
        for (long h : handles) {
            list.add(new NavigationUnit(h));
        }
        return list;
    }

    @Override
    public void clearChildren() {
        this.clearNativeChildren();
    }

    @Override
    public void dispose() {
        this.deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native long getNativeID();

    private native long getNativeElementType();

    private native void registerNative();

    private native void markAsDirtyNative();

    private native void markAsDeletedNative();

    private native void markAsCleanNative();

    private native void addNativeChild(long handle);

    private native void addNativeChildAt(long handle, long position);

    private native void removeNativeChildAt(long index);

    private native void addNativeChildren(long[] handles);

    private native void addNativeChildrenAt(long[] handles, long position);

    private native void clearNativeChildren();

    private native long getNativeChildrenCount();

    private native long[] getNativeNavigationUnits();
}

/*
 * Wraps native position and location data for a book. It maps between anchor ids, position
 * handles, locations, position ids, section ids and id strings. Lookups that yield a zero native
 * handle return null. Positions passed in must be the JNI Position adapter, since their handles
 * are read by cast.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.IdTable;
import com.amazon.kaf.kfx.PositionApi;

import java.util.Iterator;
import java.util.List;

/**
 * Native-backed position and location information of a book.
 */
public class BookPositionInfo extends JNIHandle implements IdTable {
    BookPositionInfo(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    @Override
    public ContentContainer getContainer(long anchorID) {
        Anchor result = null;
        long resultHandle = getNativeAnchor(anchorID);
        if (resultHandle != 0) {
            result = new Anchor(resultHandle);
        }
        return result;
    }

    @Override
    public PositionApi getItemById(long eid) {
        Position result = null;
        long resultHandle = getNativePosition(eid);
        if (resultHandle != 0) {
            result = new Position(resultHandle);
        }
        return result;
    }

    @Override
    public long getIdOf(PositionApi position) {
        // Returns the native location of the position; size reports the largest native location.
        return getNativeLocation(((Position) position).getHandle());
    }

    @Override
    public long size() {
        return getNativeMaxLocation();
    }

    @Override
    public PositionApi getItemByIndex(long index) {
        Position result = null;
        // The index goes to the native position-for-id lookup, and indexOf maps a position back to
        // that id. count reports the largest native position id.
        long resultHandle = getNativePositionforID(index);
        if (resultHandle != 0) {
            result = new Position(resultHandle);
        }
        return result;
    }

    @Override
    public long indexOf(PositionApi position) {
        return getNativePositionId(((Position) position).getHandle());
    }

    @Override
    public long count() {
        return getNativeMaxPositionId();
    }

    @Override
    public long lookupId(PositionApi mPosition) {
        // Finds the id of the native section that holds the given position.
        return findNativeSectionIDForPosition(((Position) mPosition)
                .getHandle());
    }

    @Override
    public void remove(long EID) {
        // The id is passed to native code to refresh that position.
        refreshNativePosition(EID);
    }

    @Override
    public void addAll(List<PositionApi> mItems) {
        // Position handles are copied in list iteration order, so index k of the array is the k-th
        // list item. For example, a list of two positions with handles 5 and 9 becomes {5, 9}. A
        // non-Position item throws ClassCastException before native code is called.
        long[] handleArray = new long[mItems.size()];
        int i = 0;
        Iterator<PositionApi> objIterator = mItems.iterator();
        while (objIterator.hasNext()) {
            Object mObj = objIterator.next();

            handleArray[i++] = ((Position) mObj).getHandle();
        }

        setNativeLocationMap(handleArray);
    }

    @Override
    public void addName(String text) {
        // Null text is rejected with IllegalArgumentException; otherwise the text is sent to the
        // native location map deserializer.
        if (text == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        deserializeNativeLocationMap(text);
    }

    @Override
    public void removeName(String location) {
        if (location == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        // A null location is rejected; otherwise the string goes to the native location map
        // serializer as its key.
        serializeNativeLocationMap(location);
    }

    @Override
    public long getIdByName(String fieldValue) {
        // Null id strings are rejected before the native lookup; getNameById does the reverse
        // mapping without a null check.
        if (fieldValue == null) {
            throw new IllegalArgumentException("invalid kfxIDString");
        }

        return getNativeEIDForKFXIDString(fieldValue);
    }

    @Override
    public String getNameById(long mEId) {
        return getNativeKFXIDStringForEID(mEId);
    }

    private native long getNativeAnchor(long anchorID);

    private native long getNativePosition(long eid);

    private native long getNativeLocation(long nativePositionHandle);

    private native long getNativeMaxLocation();

    private native long getNativePositionforID(long eid);

    private native long getNativePositionId(long mHandle);

    private native long getNativeMaxPositionId();

    private native long findNativeSectionIDForPosition(long mPositionHandle);

    private native void refreshNativePosition(long eid);

    private native void setNativeLocationMap(long[] nativePositionHandles);

    private native void serializeNativeLocationMap(String key);

    private native void deserializeNativeLocationMap(String nativeMapJSONString);

    private native long getNativeEIDForKFXIDString(String kfxIdString);

    private native String getNativeKFXIDStringForEID(long eid);

}

/*
 * Wraps a native in-memory store of data records, each made of an id string, an integer state and
 * a byte payload. Records are added, and have their state changed, by id. They are read back by
 * integer index, and getNumberOfRecords gives the count, so a caller lists them by walking the
 * indexes. Every method forwards to exactly one native method.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.DataStoreApi;

public class InMemoryStore extends JNIHandle implements DataStoreApi {

    InMemoryStore(long handle) {
        super(handle);
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native void nativeAddDataRecord(String id, int state, byte[] data);

    private native void nativeSetDataState(String id, int state);

    private native int nativeGetNumberOfRecords();

    private native String nativeGetID(int index);

    private native int nativeGetDataState(int index);

    private native byte[] nativeGetPayload(int index);

    @Override
    public void addDataRecord(String id, int dataState, byte[] payload) {
        // The arguments pass straight to native code, with no null check on id or payload on the
        // Java side.
        nativeAddDataRecord(id, dataState, payload);
    }

    @Override
    public void setDataState(String id, int dataState) {
        nativeSetDataState(id, dataState);
    }

    @Override
    public int getNumberOfRecords() {
        return nativeGetNumberOfRecords();
    }

    @Override
    public String getID(int index) {
        return nativeGetID(index);
    }

    @Override
    public int getDataState(int index) {
        return nativeGetDataState(index);
    }

    @Override
    public byte[] getPayload(int index) {
        return nativeGetPayload(index);
    }
}

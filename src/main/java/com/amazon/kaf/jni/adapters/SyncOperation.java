/*
 * Wraps a native sync operation, exposing its payload bytes and freeing it on dispose.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.SyncOperationApi;

public class SyncOperation extends JNIHandle implements SyncOperationApi {

    SyncOperation(long handle) {
        super(handle);
     }

    @Override
    public byte[] getPayload() {
       // The payload bytes come straight from native code.
       return nativeGetPayload();
    }

    @Override
    public void dispose() {
        deleteNativeObject();
        
    }
    
    private native void deleteNativeObject();

    private native byte[] nativeGetPayload(); 
   
}

/*
 * Holds a native sync operation context handle, released through dispose.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.SyncOperationContextApi;

public class SyncOperationContext extends JNIHandle implements SyncOperationContextApi {

    SyncOperationContext(long handle) {
        super(handle);
     }

 
    @Override
    public void dispose() {
        deleteNativeObject();
        
    }
    
    private native void deleteNativeObject();

    
   
}

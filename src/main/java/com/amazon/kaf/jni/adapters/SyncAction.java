/*
 * Holds a native sync action handle and frees it through dispose.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.SyncActionApi;

public class SyncAction extends JNIHandle implements SyncActionApi {

	
	SyncAction(long handle) { 
		super(handle);
	}

	@Override
	public void dispose() {
		deleteNativeObject();
		
	}
	
	private native void deleteNativeObject();

}

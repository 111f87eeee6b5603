/*
 * Collects the native handle of each property value into a long array, in list order; every
 * element must be a JNIHandle or the cast fails.
 */
package com.amazon.kaf.util;

import com.amazon.kaf.jni.adapters.JNIHandle;
import com.amazon.kaf.kfx.PropertyValueApi;

import java.util.List;

public class HandleArrayUtil {

	public static long[] toHandles(List<PropertyValueApi> list) {
		
		long[] handles = new long[list.size()];
		
		int i=0;
		for (PropertyValueApi propertyValueApi : list) {
			handles[i++] = ((JNIHandle)propertyValueApi).getHandle();
		}
		
		return handles;
	}
}

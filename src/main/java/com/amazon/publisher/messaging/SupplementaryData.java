/*
 * Keyed string lookup into native supplementary data attached to a message. getValue passes the
 * key straight to native code, so what an absent or null key returns is decided there.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

public class SupplementaryData extends AbstractMessagingJNIHandle
{
	 private final MessageStore store;
	 
	 protected SupplementaryData(MessageStore owner, long nativeHandle)
	 {
		 super(nativeHandle);
		 this.store = owner;
	 }
	 
	 public String getValue(String key) throws PublisherException
	 {
		 return getNativeSupplementaryData(key);
	 }
	 
	 @Override
	 public void dispose()
	 {
		 deleteNative();
	 }
	 
	 private native void deleteNative();
	 private native String getNativeSupplementaryData(String key);
}

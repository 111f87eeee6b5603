/*
 * Wraps a native context-info object tied to a MessageStore. The preceding-text query and disposal
 * each call a native method on the handle given at construction.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

public class ContextInfo extends AbstractMessagingJNIHandle
{
	private final MessageStore store;

	protected ContextInfo(MessageStore owner, long nativeHandle)
	{
		super(nativeHandle);
		this.store = owner;
	}

	public String getPrecedingTextContext() throws PublisherException
	{
		return getNativePrecedingTextContext();
	}

	@Override
	public void dispose()
	{
		deleteNative();
	}
	
	private native void deleteNative();
	private native String getNativePrecedingTextContext();
}

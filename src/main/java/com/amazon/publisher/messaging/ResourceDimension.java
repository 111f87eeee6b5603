/*
 * Read-only view of a native width and height pair, reached through
 * PublisherMessage.getResourceDimension. Each getter queries native code on every call, and
 * nothing is cached in Java.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

public class ResourceDimension extends AbstractMessagingJNIHandle
{
	private final MessageStore store;
	
	protected ResourceDimension(MessageStore owner, long nativeHandle)
	{
		super(nativeHandle);
		this.store = owner;
	}
	
	public int getWidth() throws PublisherException
	{
		return getNativeWidth();
	}
	
	public int getHeight() throws PublisherException
	{
		return getNativeHeight();
	}
	
	@Override
	public void dispose()
	{
		deleteNative();
	}
	
	private native void deleteNative();
	private native int getNativeWidth();
	private native int getNativeHeight();
}

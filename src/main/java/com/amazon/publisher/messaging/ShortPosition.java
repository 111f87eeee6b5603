/*
 * Wraps a native start and end position pair, created by MessageStore.createShortPosition or read
 * back from a message. Both getters ask native code each time and return longs exactly as the
 * native side reports them. No ordering check is made in Java.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

import java.util.logging.Logger;

public class ShortPosition extends AbstractMessagingJNIHandle
{
	private final MessageStore store;
	private final Logger logger = Logger.getGlobal();
	
	protected ShortPosition(MessageStore owner, long nativeHandle)
	{
		super(nativeHandle);
		this.store = owner;
	}
	
	public long getStartPosition() throws PublisherException
	{
		return getNativeStartShortPosition();
	}
	
	public long getEndPosition() throws PublisherException
	{
		return getNativeEndShortPosition();
	}
	
	@Override
	public void dispose()
	{
		deleteNative();
	}
	
	private native void deleteNative();
	private native long getNativeStartShortPosition();
	private native long getNativeEndShortPosition();
}

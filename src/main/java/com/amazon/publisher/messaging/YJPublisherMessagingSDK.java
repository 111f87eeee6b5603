/*
 * Lazily created singleton that loads the MessagingJNI library, holds the native SDK handle, and
 * creates message stores plus serializer and deserializer factories from it. getInstance and
 * dispose both synchronize on the class, so creating and clearing the shared instance do not
 * interleave. Wrappers made from a disposed instance still hold a reference to it.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.deserializer.MessageStoreDeserializerFactory;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.serializer.MessageStoreSerializerFactory;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

public class YJPublisherMessagingSDK extends AbstractMessagingJNIHandle
{
	private static YJPublisherMessagingSDK instance;

	private YJPublisherMessagingSDK(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static synchronized YJPublisherMessagingSDK getInstance() throws PublisherException
	{
		if (instance == null)
		{
			// The library must be loaded before the static native getNativeInstance can be linked;
			// inside the null check it runs only when an instance is being created.
			System.loadLibrary("MessagingJNI");
            instance = new YJPublisherMessagingSDK(getNativeInstance());
		}
		return instance;
	}
	
	public MessageStore createMessageStore() throws PublisherException
	{
		return new MessageStore(this, createNativeMessageStore());
	}

	public MessageStoreSerializerFactory getSerializerFactory() throws PublisherException
	{
		return new MessageStoreSerializerFactory(this, getNativeMessageStoreSerializerFactory());
	}

	public MessageStoreDeserializerFactory getDeserializerFactory() throws PublisherException
	{
		return new MessageStoreDeserializerFactory(this, getNativeMessageStoreDeserializerFactory());
	}

	/**
	 * Frees the native SDK and clears the static instance, so a later getInstance call makes
	 * a new one.
	 */
	@Override
	public void dispose()
	{
		synchronized (YJPublisherMessagingSDK.class)
		{
			deleteNative();
			// The identity check stops a stale, already-replaced object from clearing a newer
			// instance made by a later getInstance.
			if (instance == this)
			{
				instance = null;
			}
		}
	}

	private native void deleteNative();
	private native long createNativeMessageStore();
	private static native long getNativeInstance();
	private native long getNativeMessageStoreSerializerFactory();
	private native long getNativeMessageStoreDeserializerFactory();
}

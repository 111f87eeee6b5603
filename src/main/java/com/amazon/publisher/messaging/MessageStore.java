/*
 * Owns one native message store and acts as the factory for the message and location wrappers tied
 * to it. Each create method calls a native constructor and wraps whatever handle comes back
 * together with this store, which the wrapper keeps. getAllMessages asks native code for the
 * stored handles and wraps each one as a plain PublisherMessage, whatever its severity. Callers
 * create messages and locations here, fill them in, and pass messages back through addMessage.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

import java.util.ArrayList;
import java.util.List;

public class MessageStore extends AbstractMessagingJNIHandle
{
	private final YJPublisherMessagingSDK sdk;
		
	public MessageStore(YJPublisherMessagingSDK owner, long nativeHandle)
	{
		super(nativeHandle);
		this.sdk = owner;
	}
	
	public void addMessage(MessageDetails newMessage) throws PublisherException 
	{
		addNativePublisherMessage(newMessage);
	}

	public ErrorMessage createErrorMessage(String newCode) throws PublisherException
	{
		// newCode is passed through to native code without any check in Java.
		return new ErrorMessage(this, createNativeErrorMessage(newCode));
	}

	public ActionableAlert createWarningMessage(String newCode) throws PublisherException
	{
		return new ActionableAlert(this, createNativeWarningMessage(newCode));
	}

	public PublisherAlert createInfoMessage(String newCode) throws PublisherException
	{
		return new PublisherAlert(this, createNativeInfoMessage(newCode));
	}

	public FilenameBasedSourceLocation createFilenameBasedSourceLocation(String fileName) throws PublisherException 
	{
		return new FilenameBasedSourceLocation(this, createNativeFilenameBasedSourceLocation(fileName));
	}
	
	@Deprecated
	public FileNameLineNumberBasedSourceLocation getLineNumberSourceLocation(
			String fileName, int lineNumber) throws PublisherException
	{
		// Gives the same result as createFileNameLineNumberBasedSourceLocation, to which it
		// delegates with the same arguments.
		return createFileNameLineNumberBasedSourceLocation(fileName, lineNumber);
	}
	
	public FileNameLineNumberBasedSourceLocation createFileNameLineNumberBasedSourceLocation(
			String fileName, int lineNumber) throws PublisherException
	{
		return new FileNameLineNumberBasedSourceLocation(this, createNativeFileNameLineNumberBasedSourceLocation(fileName, lineNumber));
	}
	
	public FileNamePrecedingTextBasedSourceLocation createFileNamePrecedingTextBasedSourceLocation(
			String fileName, int lineNumber, String textBefore) throws PublisherException
	{
		// A null textBefore becomes the empty string, so native code is never passed null for the
		// preceding text.
		if ( null == textBefore )
		{
			return new FileNamePrecedingTextBasedSourceLocation(this, createNativeFileNamePrecedingTextBasedSourceLocation(fileName, lineNumber, ""));
		} 
		else 
		{
			return new FileNamePrecedingTextBasedSourceLocation(this, createNativeFileNamePrecedingTextBasedSourceLocation(fileName, lineNumber, textBefore));
		}
	}

	public List<MessageDetails> getAllMessages() throws PublisherException {
		
		List<MessageDetails> allMessages = new ArrayList<MessageDetails>();
		// Each call builds new wrappers, so two calls return distinct objects for the same native
		// message. An empty handle array yields an empty list.
		for (long nativeMessage : getNativeAllMessageHandles())
		{
			allMessages.add(new PublisherMessage(this, nativeMessage));
		}
		return allMessages;
	}
	
	public ShortPosition createShortPosition(long startPosition, long endPosition) throws PublisherException
	{
		// Start and end are passed through as given; this method does not check their order.
		return new ShortPosition(this, createNativeShortPosition(startPosition, endPosition));
	}

	@Override
	public void dispose()
	{
		deleteNative();
	}
	
	private native void deleteNative();
	private native long[] getNativeAllMessageHandles();
	private native long createNativeFilenameBasedSourceLocation(String fileName);
	
	private native long createNativeFileNameLineNumberBasedSourceLocation(
			String fileName, int lineNumber);
	
	private native long createNativeFileNamePrecedingTextBasedSourceLocation(
			String fileName, int lineNumber, String precedingText);
	
	private native void nativeSave(String path);
	private native long createNativeErrorMessage(String newCode);
	private native long createNativeWarningMessage(String newCode);
	private native long createNativeInfoMessage(String newCode);
	private native void addNativePublisherMessage(MessageDetails newMessage);
	private native long createNativeShortPosition(long startPosition, long endPosition);
}

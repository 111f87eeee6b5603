/*
 * Adds a preceding-text query on top of the file name and line number it inherits. MessageStore
 * replaces a null preceding text with an empty string before creating one of these.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;

public class FileNamePrecedingTextBasedSourceLocation extends
		FileNameLineNumberBasedSourceLocation
{
	public FileNamePrecedingTextBasedSourceLocation(MessageStore owner,
			long nativeHandle)
	{
		super(owner, nativeHandle);
	}

	public String getPrecedingText() throws PublisherException
	{
		return getNativePrecedingText();
	}
	
	private native String getNativePrecedingText();
}

/*
 * Extends the filename-based location with a line number that is read from native code on each
 * call. The constructor only forwards the store and handle to the parent.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;

public class FileNameLineNumberBasedSourceLocation extends
		FilenameBasedSourceLocation
{
	public FileNameLineNumberBasedSourceLocation(MessageStore owner,
			long nativeHandle)
	{
		super(owner, nativeHandle);
	}

	public int getLineNumber() throws PublisherException
	{
		return getNativeLineNumber();
	}
	
	private native int getNativeLineNumber();

}

/*
 * Java view of a native source location that can also convert to its more specific forms. Queries
 * call native methods on the held handle directly, and getType maps the native number through
 * FilenameMatchMode. Each as... method asks native code for a handle of the requested kind. It
 * builds a new wrapper sharing this object's store, or logs and returns null when native code
 * reports 0. PublisherMessage.getLocation returns this base class, so callers use getType and
 * these conversions to reach line numbers or preceding text.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;
import com.amazon.publisher.messaging.types.FilenameMatchMode;

import java.util.logging.Logger;

public class FilenameBasedSourceLocation extends AbstractMessagingJNIHandle implements MessageLocation
{
	private final MessageStore store;
	/**
	 * The JVM's global logger, so rejected conversions show up at INFO level wherever that logger
	 * is configured.
	 */
	private final Logger logger = Logger.getGlobal();
	
	protected FilenameBasedSourceLocation(MessageStore owner, long nativeHandle)
	{
		super(nativeHandle);
		this.store = owner;
	}
	
	@Override
	public FilenameMatchMode getType() throws PublisherException
	{
		return FilenameMatchMode.getValueOf(getNativeType());
	}

	@Override
	public String getFileName() throws PublisherException
	{
		return getNativeFileName();
	}

	@Override
	public FilenameBasedSourceLocation asFileNameBasedSourceLocation() throws PublisherException
	{
		FilenameBasedSourceLocation retVal = null;
		long handle = getNativeFileNameBasedSourceLocationHandle();
		// A handle of 0 means native code has no location of this kind. The caller gets null
		// rather than an exception, so it must check the result.
		if (handle != 0L)
		{
			retVal = new FilenameBasedSourceLocation(this.store, handle);
		}
		else
		{
			logger.info("Invalid call to asFileNameBasedSourceLocation");
		}
		return retVal;
	}

	@Override
	public FileNameLineNumberBasedSourceLocation asFileNameLineNumberBasedSourceLocation() throws PublisherException
	{
		FileNameLineNumberBasedSourceLocation retVal = null;
		long handle = getNativeFileNameLineNumberBasedSourceLocationHandle();
		// Same rule as above: a 0 handle yields null plus an INFO log line.
		if (handle != 0L)
		{
			retVal = new FileNameLineNumberBasedSourceLocation(this.store, handle);
		}
		else
		{
			logger.info("Invalid call to asFileNameLineNumberBasedSourceLocation");
		}
		return retVal;
	}

	@Override
	public FileNamePrecedingTextBasedSourceLocation asFileNamePrecedingTextBasedSourceLocation() throws PublisherException
	{
		FileNamePrecedingTextBasedSourceLocation retVal = null;
		long handle = getNativeFileNamePrecedingTextBasedSourceLocationHandle();
		// Same 0-handle rule again, for the preceding-text form.
		if (handle != 0L)
		{
			retVal = new FileNamePrecedingTextBasedSourceLocation(this.store, handle);
		}
		else
		{
			logger.info("Invalid call to asFileNamePrecedingTextBasedSourceLocation");
		}
		return retVal;
	}
	
	@Override
	public void dispose()
	{
		deleteNative();
	}
	
	private native void deleteNative();
	private native long getNativeType();
	private native String getNativeFileName();
	private native long getNativeFileNameBasedSourceLocationHandle();
	private native long getNativeFileNameLineNumberBasedSourceLocationHandle();
	private native long getNativeFileNamePrecedingTextBasedSourceLocationHandle();
}

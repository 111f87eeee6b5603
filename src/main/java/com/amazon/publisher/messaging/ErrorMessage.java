/*
 * ActionableMessage subtype that MessageStore.createErrorMessage and PublisherMessage.getErrorInfo
 * wrap native handles in.
 */
package com.amazon.publisher.messaging;

public class ErrorMessage extends ActionableMessage
{
	public ErrorMessage(MessageStore owner, long nativeHandle)
	{
		super(owner, nativeHandle);
	}
}

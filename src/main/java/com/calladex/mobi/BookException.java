/*
 * Checked exception whose constructors taking a Throwable fold its text into the message instead
 * of keeping it as the cause.
 */
package com.calladex.mobi;

public class BookException extends Exception
{

	public BookException()
	{
		super();
	}

	public BookException(String msg)
	{
		super(msg);
	}

	public BookException(String msg, Throwable t)
	{
		super(msg + t);
	}

	public BookException(Throwable t)
	{
		super(t.toString());
	}

}

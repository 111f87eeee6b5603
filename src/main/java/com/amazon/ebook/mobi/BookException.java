/*
 * Checked exception for book and metadata errors; the two-argument constructor appends the cause's
 * text to the message and does not keep it as the exception's cause.
 */
package com.amazon.ebook.mobi;

public class BookException extends Exception
{
    public BookException()
    {
        super();
    }

    public BookException(String message)
    {
        super(message);
    }

    public BookException(String message, Throwable cause)
    {
        super(message + cause);
    }

    public BookException(Throwable cause)
    {
        super(cause.toString());
    }
}

package com.g.a.layout;

/**
 * Raised when the language of a text cannot be made out.
 */
public class LanguageDetectionException extends Exception
{
	/**
	 * A checked exception, so callers must catch it or declare it.
	 */
	public LanguageDetectionException(String message)
	{
		super(message);
	}
}

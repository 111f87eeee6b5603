package com.g.a.layout;

/**
 * Raised when the language of a text cannot be made out.
 */
public class E extends Exception
{
	public E(String message)
	{
		super(message);
	}
}

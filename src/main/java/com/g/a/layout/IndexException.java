/*
 * Checked exception that carries one code string as its message, with the public static fields
 * listing the codes; IndexManager.open catches it and treats the index as not openable, closing
 * itself and returning false.
 */
package com.g.a.layout;

public class IndexException extends Exception
{
	/* Codes */
	public static String expiredCode = "Expired";
	public static String badFormatCode = "BadFormat";
	public static String corruptedCode = "Corrupted";
	public static String unknownCode = "UNKNOWN";
	public static String pidCode = "PID";
	public static String passwordCode = "Password";
	public static String securityNotHandledCode = "SecurityNotHandled";
	public static String notYetActiveCode = "NotYetActive";
	public static String multipartCode = "Multipart";
	public static String bookNotSupportedCode = "BookNotSupported";
	public static String palmDocWrongFormatCode = "PalmDocWrongFormat";

	public IndexException(String aCode)
	{
		super(aCode);
	}
}

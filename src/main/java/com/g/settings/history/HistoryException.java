package com.g.settings.history;

/* thrown when a history state cannot be accessed */ 
public class HistoryException extends Exception
{
	/**
	 * Passed as the exception message; these fields are not final, so callers should compare them
	 * with equals.
	 */
	public static String stateNotAvailableCode = "STATE_NOT_AVAILABLE";
	public static String notValidCode = "NOT_VALID";
	public static String stateCorruptedCode = "STATE_CORRUPTED";

	public HistoryException(String aCode)
	{
		super(aCode);
	}
}

package com.amazon.R.analytics;

/**
 * Implement this interface to handle receiving back analytics data.
 */
public interface BytesHandler
{
	/**
	 * Handle bytes.
	 * @param bytes content of analytics
	 */
	void handleBytes(final byte[] bytes);

	/**
	 * @return the size to report back for usage metrics.
	 */
	Integer getLength();
}

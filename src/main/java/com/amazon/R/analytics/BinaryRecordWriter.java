package com.amazon.R.analytics;

/**
 * A BinaryWriter that can also write records by id.
 */
public interface BinaryRecordWriter extends BinaryWriter
{
	/**
	 * Writes a record for the given id, with timestamp.
	 *
	 * @param id the record id
	 * @param timestamp in milliseconds
	 */
	void writeRecord(UniqueId id, long timestamp, boolean shouldPersist);
}

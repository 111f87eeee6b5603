/*
 * Reads a stored database: its header, records by index, and metadata.
 */
package com.g.a.mobi;

public interface RecordSource {
  byte[] readHeaderRecord();
  byte[] readRecord(int index);
  int    getRecordCount();
  int    getCreationTime();
  int    getSize();
  void   close();
}

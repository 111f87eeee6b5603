/*
 * Accepts a database's records in order; finish completes the output.
 */
package com.g.a.mobi;

public interface RecordWriter {
  boolean writeRecord(byte[] record);
  void    finish();
}

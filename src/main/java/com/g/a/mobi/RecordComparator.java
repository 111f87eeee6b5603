package com.g.a.mobi;

// Utility classes for sorted databases
public interface RecordComparator {
  /**
   * Returns below 1 when record1 sorts no later than record2; addRecord inserts after all such
   * records.
   */
  int compare(byte[] record1, byte[] record2);
}

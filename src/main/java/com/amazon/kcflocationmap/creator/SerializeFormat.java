package com.amazon.kcflocationmap.creator;

/**
 * Target chosen by the entry point: text for non-KDF input, and an SDK file or the database in
 * place for KDF input.
 */
public enum SerializeFormat {
  /**
   * Writes the location map as a custom text file.
   */
  CUSTOM_FILE_SERIALIZE_FORMAT, 
  
  /**
   * Dumps the location map as separate KFX Sdk file.
   */
  SDK_FILE_SERIALIZE_FORMAT, 
  
  /**
   * Saves the location map in place in the book database.
   */
  INPLACE_DB_SERIALIZE_FORMAT
}

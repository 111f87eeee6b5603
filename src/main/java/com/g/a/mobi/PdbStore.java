/*
 * Storage for named PDB databases: readers, writers, existence checks, a listing of entries and
 * per-database metadata.
 */
package com.g.a.mobi;

import java.util.Vector;

public interface PdbStore {

  RecordSource openReader(String name);

  RecordWriter openWriter(String name, byte[] header);

  // Database management
  boolean exists(String name);

  Vector listEntries();

  String getRootPath();

  long getModifiedTime(String name);
  
  String getCreator(String name);

  String getType(String name);

  boolean isLocked(String name);

}

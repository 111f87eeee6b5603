/*
 * PdbStore whose only working member is openReader, which opens the named file as a PdbRecordFile.
 * Every other method returns a fixed false, zero, empty string, empty Vector or -1, and its
 * writers accept nothing.
 */
package com.amazon.mobi.pdb;

import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.g.a.mobi.RecordWriter;

import java.io.IOException;
import java.util.Vector;

public class StubBookSource implements PdbStore {

      @Override
      public final boolean exists(String filename) {
            return false;
      }
      @Override
      public final long getModifiedTime(String filename) {
            return 0L;
      }
      @Override
      public final String getType(String filename) {
            return "";
      }
      @Override
      public RecordSource openReader(String filename) {
            // The IOException from a missing or malformed file is rethrown unchecked with the
            // original as its cause, so callers need no throws clause.
            try {
                  return new PdbRecordFile(filename);
            } catch (IOException e) {
                  throw new IllegalArgumentException("Specified book doesn't exist", e);
            }
      }
      @Override
      public final RecordWriter openWriter(String filename, byte[] typeAndCreator) {
            // Each writer rejects every record by returning false, and its finish does nothing, so
            // nothing is written to disk.
            return new RecordWriter() {
                  @Override
                  public boolean writeRecord(byte[] data) { return false; }
                  @Override
                  public void finish() {}
            };
      }
      @Override
      public final Vector listEntries() {
            // Each call builds a new empty Vector, so a caller that adds to it touches no shared
            // state.
            return new Vector();
      }
      public final Vector getEmptyList() {
            return new Vector();
      }
      public String getNoneFor(String filename) {
            return "";
      }
      public String getDefaultValue(String filename) {
            return "";
      }
      @Override
      public String getCreator(String filename) {
            return "";
      }
      @Override
      public boolean isLocked(String filename) {
            return false;
      }
      @Override
      public String getRootPath() {
            return "";
      }

      public int getMissingIndex() {
            return -1;
      }
}

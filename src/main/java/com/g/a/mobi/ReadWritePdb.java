/*
 * Holds a whole PDB database in memory, keyed by a store name. The constructor loads it through
 * store.openReader; callers then add, replace or remove records, each change setting dirty, and
 * save() rebuilds the header and writes header and records through store.openWriter. Records live
 * in a Vector by position, and recordIds maps each unique ID to a one-element int array holding
 * that position, so insertions and removals can shift positions in place. With a comparator,
 * addRecord keeps records sorted; without one it appends.
 */
package com.g.a.mobi;

import com.app.core.log.Logger2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ReadWritePdb {

  private final PdbStore store;

  /**
   * Key in the store; pdbName is what goes into the header's 32-byte name field.
   */
  private final String name;
  private final String pdbName;
  private final String type;
  private final RecordComparator comparator;

  // Records
  private final Vector records;
  /**
   * Integer ID to int[1] position; changing the array's element updates the mapping without a new
   * put.
   */
  private final Hashtable recordIds;
  private int nextRecordId; // New records get assigned this if not specified;

  /* When the database has been changed, the "dirty" flag is set to inform
  the save() method that it needs to prepare and write the header. */
  private boolean dirty;



  // Constructor
  public ReadWritePdb(PdbStore store, String name, String pdbName, String type, RecordComparator comparator) {
    Logger2.log(Logger2.LEVEL_DEBUG,"ReadWritePDB.<init>: " + name);
    this.name    = name;
    this.store   = store;

    this.pdbName = pdbName;
    this.type    = type;
    this.comparator = comparator;

    // Set up vectors and hashtables
    records    = new Vector();
    recordIds  = new Hashtable();

    load();
  }

  /**
   * A stored name or type that differs from this object's sets dirty, so the next save rewrites
   * the header. Any exception drops the partly read records and IDs and restarts the ID counter at
   * 0.
   */
  private void loadRecords(RecordSource source) {
    dirty = false;
    try{
      byte[] header = source.readHeaderRecord();
      Logger2.logIf(Logger2.LEVEL_ERROR, !pdbName.equals(PdbHeaders.readName(header)), "Strange");
      if (!pdbName.equals(PdbHeaders.readName(header))) {
        dirty = true;  //Filenames differ,overwrite with new filename
      }
      Logger2.logIf(Logger2.LEVEL_ERROR, !type.equals(PdbHeaders.readType(header)), "Strange");
      if (!type.equals(PdbHeaders.readType(header))) {
        dirty = true; //filetypes differ,overwrite with new type
      }

      // The header's unique-ID seed becomes the next ID addRecord hands out.
      nextRecordId = PdbHeaders.readUniqueSeed(header);

      //this get the 'number of records' from header (at offset 76)
      int nbRecords = PdbHeaders.readRecordCount(header);
      Logger2.log(Logger2.LEVEL_DEBUG, "nbRecords : " + nbRecords);
      records.ensureCapacity(nbRecords);      
      for (int i=0; i < nbRecords; i++) {
        int[] recordId = new int[1];
        recordId[0] = i;
        Logger2.logIf(Logger2.LEVEL_ERROR,
                      recordIds.containsKey(new Integer(PdbHeaders.readRecordUniqueId(header, i))),
                      "Multiple records with same ID!!!");
        // With a duplicate ID the later record replaces the earlier mapping, leaving the earlier
        // record with no ID.
        recordIds.put(new Integer(PdbHeaders.readRecordUniqueId(header, i)), recordId);
        records.addElement(source.readRecord(i));
      }
    } catch (Exception exc) {
      reset();
    }
    
  }

  /**
   * A store that throws or returns null leaves an empty, dirty database, so save writes it from
   * scratch.
   */
  private void load() {
    RecordSource source = null;
    boolean failed = false;
    try {
      source = store.openReader(name);
      if (source == null)
        failed = true;
    } catch (Throwable exc) {
      failed = true;
    }

    //Open failed: nothing to read
    if (failed) {
      dirty = true;      
      return;
    }

    // Read the records
    try {
      loadRecords(source);
    } catch (Throwable ex) {
      failed = true;
    }
    if (failed) {
      dirty = true;
    }

    source.close();
  }

  private void reset() {
    records.removeAllElements();
    recordIds.clear();
    nextRecordId = 0;
  }

  /**
   * Empties the database and marks it dirty, so the next save writes a database with no records.
   */
  public void invalidate() {
    dirty = true;
    reset();
  }

  // Record manipulation
  public int getRecordCount() {
    return records.size();
  }

  public byte[] getRecord(int ind) throws ArrayIndexOutOfBoundsException {
    return (byte[])records.elementAt(ind);
  }

  /**
   * An unknown id gives null from the table, so the array access throws NullPointerException.
   */
  public byte[] getRecordById(int id) {
    int[] ind = (int[])recordIds.get(new Integer(id));
    return (byte[]) records.elementAt(ind[0]);
  }

  /**
   * Scans every ID; -1 means no ID maps to that position.
   */
  public int getIdAt(int record) {
    Integer i;
    Enumeration e = recordIds.keys();
    while (e.hasMoreElements()) {
      i = (Integer)e.nextElement();
      if (((int[])recordIds.get(i))[0] == record) {
        return i.intValue();
      }
    }
    return -1;
  }

  /**
   * Takes a record ID, not a position.
   */
  public void removeRecord(int id) {
    // If record doesn't exist, this will throw an exception
    int index = (((int[])recordIds.get(new Integer(id)))[0]);
    records.removeElementAt(index);
    dirty = true;

    // Adjust the id table
    int[] tableIndex;
    Enumeration en = recordIds.elements();
    while (en.hasMoreElements()) {
      tableIndex = (int[])en.nextElement();
      // Example: removing position 2 of 5 moves the entries at 3 and 4 to 2 and 3.
      if (tableIndex[0] > index) {
        tableIndex[0]--;
      }
    }
    
    recordIds.remove(new Integer(id));
  }

  public void setRecord(byte[] record, int ind) throws ArrayIndexOutOfBoundsException {
    dirty = true;
    records.setElementAt(record, ind);
  }

  public void setRecordById(byte[] record, int id) throws ArrayIndexOutOfBoundsException {
    dirty = true;
    records.setElementAt(record, ((int[])recordIds.get(new Integer(id)))[0]);
  }

  public void markDirty() {
    dirty = true;
  }

  /**
   * Returns the new record's ID, taken from nextRecordId, which then grows by one.
   */
  public int addRecord(byte[] record) {
    dirty = true;
    int pos;
    if (comparator == null) {
      // Just add it to the end of the list
      pos = records.size();
    } else {
      // Decide where to insert it, and adjust id table
      pos = 0;
      // Stops at the first record that compares greater, so a record equal to existing ones goes
      // after them.
      while (pos < records.size() && comparator.compare((byte[])records.elementAt(pos), record) < 1) {
        pos += 1;
      }
      Enumeration en = recordIds.elements();
      int[] tableIndex;
      while (en.hasMoreElements()) {
        tableIndex = (int[])en.nextElement();
        // Positions at or after the insertion point move up by one to make room.
        if (tableIndex[0] >= pos) {
          tableIndex[0]++;
        }
      }
    }
    records.insertElementAt(record, pos);
    int[] recordId = new int[1];
    recordId[0] = pos;
    recordIds.put(new Integer(nextRecordId++), recordId);
    return (nextRecordId - 1);
  }

  private byte[] buildHeader() {
  	long systime = System.currentTimeMillis();
  	// Times are seconds since the Unix epoch, and creation time is set equal to modification time
  	// on every build.
  	int modifyTime = (int)(systime/1000L);
    int createTime = modifyTime;
    byte[] bytes;
    // 78 fixed bytes, 8 bytes per record entry, then 2 more bytes that stay zero.
    byte[] headers = new byte[80 + PdbHeaders.RECORD_ENTRY_SIZE * getRecordCount()];

    // Name
    Logger2.logIf(Logger2.LEVEL_ERROR,
                  type!=null && type.length()!=4,
                  "TYPE MUST HAVE 4 LETTERS");
    Logger2.logIf(Logger2.LEVEL_ERROR,
                  pdbName!=null && pdbName.length()>PdbHeaders.NAME_LENGTH-1,
                  "PDBNAME MUST BE SHORTER THAN 32 LETTERS");
    // Name bytes use the platform charset; past 32 bytes they are cut, and shorter names leave
    // zeros behind them.
    bytes = pdbName.getBytes();
    System.arraycopy(bytes, 0, headers, 0, bytes.length > PdbHeaders.NAME_LENGTH ?
                     PdbHeaders.NAME_LENGTH : bytes.length);

    // Creation and modification times
    int i= PdbHeaders.CREATION_TIME_OFFSET;
    headers[i++] = (byte)(createTime >> 24);
    headers[i++] = (byte)((createTime >> 16) & 0xFF);
    headers[i++] = (byte)((createTime >> 8) & 0xFF);
    headers[i++] = (byte)(createTime & 0xFF);
    // After the creation time i must be 40, where the modification time starts.
    Logger2.logIf(Logger2.LEVEL_ERROR, (i != PdbHeaders.MOD_TIME_OFFSET),"ERROR");
    headers[i++] = (byte)(modifyTime >> 24);
    headers[i++] = (byte)((modifyTime >> 16) & 0xFF);
    headers[i++] = (byte)((modifyTime >> 8) & 0xFF);
    headers[i++] = (byte)(modifyTime & 0xFF);


    // Creator and type
    System.arraycopy(type.getBytes(), 0, headers, PdbHeaders.TYPE_OFFSET, 4);
    System.arraycopy("MOBI".getBytes(), 0, headers, PdbHeaders.CREATOR_OFFSET,4);

    i = PdbHeaders.UNIQUE_SEED_OFFSET;
    headers[i++] = (byte)(nextRecordId >> 24);
    headers[i++] = (byte)((nextRecordId >> 16) & 0xFF);
    headers[i++] = (byte)((nextRecordId >> 8) & 0xFF);
    headers[i++] = (byte)(nextRecordId & 0xFF);

    i = PdbHeaders.RECORD_COUNT_OFFSET;

    int nbRecords = records.size();
    headers[i++] = (byte)((nbRecords >> 8) & 0xFF);
    headers[i++] = (byte)(nbRecords & 0xFF);

    // Add record IDs to header
    Enumeration en =  recordIds.keys();
    Integer recordId;
    int ind;
    int id;
    while (en.hasMoreElements()) {
      recordId = (Integer)en.nextElement();
      id = recordId.intValue();
      ind = ((int[]) recordIds.get(recordId))[0];
      i = PdbHeaders.RECORDS_START + (ind * PdbHeaders.RECORD_ENTRY_SIZE);
      Logger2.logIf(Logger2.LEVEL_ERROR, (ind >= nbRecords), "ERROR");
      // 5 is the offset of uniqueId in a record info entry
      i += 5;
      // Only the low 24 bits of an ID are stored; the attribute byte at +4 stays zero.
      headers[i++] = (byte)((id >> 16) & 0xFF);
      headers[i++] = (byte)((id >> 8) & 0xFF);
      headers[i++] = (byte)(id & 0xFF);
    }

    i = PdbHeaders.RECORDS_START;

    int headerLength = headers.length;

    // Records are laid out right after the header: with a 96-byte header and records of 100 and 50
    // bytes, the offsets are 96 and 196.
    for (int k = 0; k < nbRecords; k++) {
      headers[i++] = (byte)(headerLength >> 24);
      headers[i++] = (byte)((headerLength >> 16) & 0xFF);
      headers[i++] = (byte)((headerLength >> 8) & 0xFF);
      headers[i++] = (byte)(headerLength & 0xFF);
      i += 4;

      headerLength += ((byte[])records.elementAt(k)).length;
    }

    return headers;
  }

  /**
   * Returns true without writing when nothing changed. If openWriter returns null it returns false
   * and dirty stays set, so a later save tries again; otherwise records go out in position order
   * and dirty clears after finish.
   */
  public boolean save() {
    if (dirty) {
      byte[] header = buildHeader();
      RecordWriter out = store.openWriter(name, header);
      if (out == null) {
        return false;
      }
      int nbRecords = records.size();
      byte[] b;
      for (int k = 0; k < nbRecords; k++) {
        b = (byte[])records.elementAt(k);

        out.writeRecord(b);
      }
      out.finish();
      dirty = false;
    }
    return true;
  }
}

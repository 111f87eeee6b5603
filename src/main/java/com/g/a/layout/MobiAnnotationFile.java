/*
 * Stores a book's bookmarks, notes and highlights in a record store whose name is the book file
 * name plus "_PAR". A 64-byte header record holds a magic tag, two offsets, a thumbnail record id,
 * a random book id and an encoded timestamp. The file is rebuilt when that header is missing,
 * unreadable or carries another random id. Each annotation record points by record id to separate
 * records for its data, its description and its alternate note. Saving first removes, merges or
 * trims overlapping entries, then adds the new records and saves the store, removing the added
 * records again if any step fails.
 */
package com.g.a.layout;

import com.norronex.reader.format.record.layout.Annotation;
import com.norronex.reader.format.record.layout.AnnotationComparator;
import com.calladex.mobi.ByteReader;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.ReadWritePdb;
import com.app.core.log.Logger2;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MobiAnnotationFile extends MetaDataCollection {
    private final ReadWritePdb recordStore;
    private byte[] header;

    /**
     * TEXT_MAGIC tags every text record that encodeText writes, and decodeText rejects records
     * without it; MAGIC is the first int of the header.
     */
    static final int TEXT_MAGIC = 'D' << 24 | 'A' << 16 | 'T' << 8 | 'A'; //i.e. "DATA"
    public static final int MAGIC = 'B' << 24 | 'P' << 16 | 'A' << 8 | 'R'; //i.e. "BPAR"
    /**
     * These are byte offsets into the header: A and B hold the two offsets set by updateHeader, C
     * holds the thumbnail record id, and D holds the encoded timestamp. The random id sits at 32.
     */
    private static final byte OFFSET_A = 12;
    private static final byte OFFSET_B = 16;
    private static final byte OFFSET_C = 20;
    private static final byte OFFSET_D = 36;
    /**
     * HEADER_SIZE counts the bytes after the magic and size ints, so a full header is 56 + 8 = 64
     * bytes, which is what createHeader builds from 16 ints.
     */
    private static final int HEADER_SIZE = 56;
    private static final int TIME_SALT = 12241610;
    private static final int XOR_MASK = 0xdeadbeef;
    /**
     * NO_VALUE marks an absent record id, as in the thumbnail slot of a fresh header.
     */
    private static final int NO_VALUE = -1;

    public MobiAnnotationFile(PdbStore store, String mDir, int rand, String fileName) {
        // Cutting the name to 27 characters keeps the store name at 31 characters or fewer once
        // "_PAR" is added.
        if (fileName.length() > 27) {
            fileName = fileName.substring(0, 27);
        }
        fileName += "_PAR";
        recordStore = new ReadWritePdb(store, mDir, fileName, "BPAR", new AnnotationComparator());
        // An existing store keeps its records only if its header loads and its random id matches;
        // otherwise every record is dropped and a fresh header is written.
        if (recordStore.getRecordCount() > 0) {
            if (!loadHeader(rand)) {
                resetFile(rand);
            }
        } else {
            resetFile(rand);
        }
    }

    public MobiAnnotationFile(PdbStore store, String name, String fileName, int rand) {
        // Looks up the directory from the store by name, then delegates to the main constructor.
        this(store, store.getType(name), rand, fileName);
    }

    /**
     * Returns false when the magic is wrong, when the random id differs, or when reading throws. A
     * short header is padded and written back before the id is checked.
     */
    private boolean loadHeader(int rand) {
        try {
            header = recordStore.getRecord(0);
            final ByteReader r = new ByteReader(header, true);
            if (r.readInt() != MAGIC) {
                Logger2.logIf(Logger2.LEVEL_ERROR, true, "Wrong file format");
                return false;
            }
            int hSize = r.readInt();
            if (hSize < HEADER_SIZE || header.length < HEADER_SIZE + 8) {
                // upgrade a short header: keep the stored bytes, fill the rest from a fresh header
                final byte[] newHeader = createHeader(rand);
                // The copy length is the stored size plus the 8 leading bytes, capped at the
                // record length. For hSize 48 in a 64-byte record, 56 stored bytes are kept and
                // bytes 56 to 63 come from the fresh header; a 40-byte record keeps all 40 bytes.
                if (hSize + 8 > header.length) {
                    hSize = header.length;
                } else {
                    hSize += 8;
                }
                final byte[] buf = new byte[HEADER_SIZE + 8];
                System.arraycopy(header, 0, buf, 0, hSize);
                System.arraycopy(newHeader, hSize, buf, hSize, newHeader.length
                        - hSize);
                header = buf;
                recordStore.setRecordById(header, 0);
            }
            // If 32 bytes or fewer were copied, the id at offset 32 comes entirely from the fresh
            // header and so equals rand.
            if (getRandomId() != rand) {
                Logger2.log(Logger2.LEVEL_WARN,
                        "Random ID doesn't match --> mbp recreated");
                return false;
            }
        } catch (Exception e) {
            Logger2.logException(Logger2.LEVEL_DEBUG,
                    "Error in reading the .mbp file --> recreated", e);
            return false;
        }
        return true;
    }

    /**
     * Uses the alternate-note record id (rank) and falls back to the description record id (line
     * count) when the rank is negative. A result of zero or below means the annotation has no text
     * record.
     */
    private int resolveTextRef(final Annotation a) {
        int lnkId = a.getRank();
        if (lnkId < 0) {
            lnkId = a.getLineCount();
        }
        Logger2.logIf(Logger2.LEVEL_ERROR, lnkId <= 0, "Big ERROR : No Text");
        return lnkId;
    }

    public Resource[] getAnnotationsInRange(int startInd, int endInd) {
        final Vector vNotes = new Vector();
        // An endInd of -1 turns off the range filter; getResources uses this to list everything.
        boolean infinite = false;
        if (endInd == -1) {
            infinite = true;
        }

        try {
            int i = recordStore.getRecordCount();
            // Record indexes are walked from the last one down to the first.
            while (i > 0) {
                i--;
                byte[] buf = recordStore.getRecord(i);
                final Annotation a = new Annotation(buf);
                if (!Resource.isValidFlags(a.getLength())) {
                    continue;
                }
                int nInd = 0;
                if (!infinite) {
                    // Only entries that overlap the range are kept: one whose sort key lies past
                    // endInd, or whose group code lies before startInd, is skipped.
                    if (a.getSortKey() > endInd || a.getGroupCode() < startInd) {
                        continue;
                    }
                }

                nInd = recordStore.getIdAt(i);

                String desc = null;
                String note = null;

                // The line count holds the description record id and the rank holds the
                // alternate-note record id, with -1 meaning none; entries with neither text are
                // left out.
                int fId = a.getLineCount();
                if (fId != -1) {
                    buf = recordStore.getRecordById(fId);
                    desc = decodeText(buf);
                }

                fId = a.getRank();
                if (fId != -1) {
                    buf = recordStore.getRecordById(fId);
                    note = decodeText(buf);
                }
                if (desc==null  && note==null ) continue;
                final Resource au = new Resource(nInd, a, desc, note,readRecordBytes(nInd));

                vNotes.addElement(au);
            }
        } catch (Annotation.AnnotationException e) {
        } catch (Exception e) {
            // Any failure other than an AnnotationException rebuilds the store with the current
            // random id and returns null, which is why callers loop over the result only while it
            // is non-null. An AnnotationException just ends the scan, keeping what was collected
            // so far.
            final int rand = getRandomId();
            Logger2.logException(Logger2.LEVEL_DEBUG,
                    "Error in the bookmark part of the .mbp file --> recreated",
                    e);
            Logger2.logIf(Logger2.LEVEL_ERROR, rand == 0,
                    "real random ID of the book ?");
            resetFile(rand);
            return null;
        }
        // Reversing the collected list puts the entries in ascending record-index order.
        final int nTotal = vNotes.size();
        final Resource[] allVisible = new Resource[nTotal];
        for (int i = 0; i < nTotal; i++) {
            allVisible[i] = (Resource) vNotes
            .elementAt(nTotal - 1 - i);
        }
        return allVisible;
    }

    public Resource[] getResources() {
        return getAnnotationsInRange(0, -1);
    }

    /**
     * @return the image record referenced by the header, or null if there is none
     */
    public byte[] getThumbnail() {
        // NO_VALUE in the thumbnail slot means no thumbnail record exists.
        final int cover = ByteReader.readIntAt(header, OFFSET_C, true);
        return (cover != NO_VALUE) ? recordStore.getRecordById(cover) : null;
    }

    public int getFirstOffset() {
        // This reads offset 12, which is 0 in a fresh header.
        return ByteReader.readIntAt(header, OFFSET_A, true);
    }

    public int getSecondOffset() {
        // This reads offset 16, which is 1 in a fresh header.
        return ByteReader.readIntAt(header, OFFSET_B, true);
    }

    public int getRandomId() {
        return ByteReader.readIntAt(header, 32, true);
    }

    private byte[] createHeader(int rand) {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream dao = new DataOutputStream(bo);
        // The time is minutes since the epoch plus TIME_SALT, stored XOR-ed with XOR_MASK, the
        // same encoding updateHeader writes at OFFSET_D.
        final int time = TIME_SALT + (int) (System.currentTimeMillis() / 60000);
        try {
            dao.writeInt(MAGIC);
            dao.writeInt(HEADER_SIZE);
            dao.writeInt(NO_VALUE);
            dao.writeInt(0);
            dao.writeInt(1);
            dao.writeInt(NO_VALUE);
            dao.writeInt(NO_VALUE);
            dao.writeInt(0x7f);
            dao.writeInt(rand);
            dao.writeInt(time ^ XOR_MASK);
            dao.writeInt(NO_VALUE);
            dao.writeInt(NO_VALUE);
            dao.writeInt(NO_VALUE);
            dao.writeInt(NO_VALUE);
            dao.writeInt(0);
            dao.writeInt(0);
        } catch (final IOException e) {
            Logger2.logException(Logger2.LEVEL_ERROR, "Write error", e);
        }
        // Sixteen ints give 64 bytes; any other length is logged.
        Logger2.logIf(Logger2.LEVEL_ERROR, bo.toByteArray().length != 64,
                "bad MBP File implementation");
        return bo.toByteArray();
    }

    private void resetFile(int rand) {
        // The store is emptied first, so the new header is the only record added.
        recordStore.invalidate();
        header = createHeader(rand);
        recordStore.addRecord(header);
    }

    public Resource addBookmark(int from, int fromParOff, String description,byte[] data) {
        // A bookmark is a point: start, end and third value are all from, with color 0 and style
        // 1. Its text is passed in the alternate-note slot, so its record id ends up in the rank.
        return saveAnnotation(from, from, from, fromParOff, null, description,data, 0, 1);
    }

    public Resource addNote(int a, int b, int c, String altNote, String description, byte[] data) {
        // Notes use style 2 and color code 32. addNote reuses a as the third value and c as the
        // fourth, while addNoteRange takes all four values.
        return saveAnnotation(a, b, a, c, altNote, description, data, 32, 2);
    }

    public Resource addNoteRange(int a, int b, int c, int d, String altNote, String description, byte[] data) {
        return saveAnnotation(a, b, c, d, altNote, description, data, 32, 2);
    }

    public Resource addHighlight(int from, int topPos, int a, int b,String description, byte[] data, int colorCode) {
        // Reverses the three low color bytes and puts 0x0F in the lowest byte: colorCode 0x112233
        // becomes 0x3322110F.
        final int color = 0x0F | (colorCode & 0xFF) << 24 | (colorCode & 0xFF00) << 8 | (colorCode & 0xFF0000) >>> 8;
        // Highlights (style 4) are adjusted here because saveAnnotation resolves overlaps only for
        // styles 1 and 2.
        final Resource[] existing = getAnnotationsInRange(from, topPos);
        for ( int i = 0; existing != null && i < existing.length; i++) {
            if (existing[i].getStyle() == 4) {
                // An existing highlight that contains the new range, or lies inside it, is
                // removed.
                if ((existing[i].getLeft() <= from && existing[i].getTop() >= topPos)||(existing[i].getLeft() >= from && existing[i].getTop() <= topPos)) {
                    //it's all included: delete it
                    removeAnnotation(existing[i]);
                } else if (existing[i].getRgbColor() == colorCode) {
                    //same color: merge into the new highlight
                    if (existing[i].getLeft() <= from) {
                        //overwrite the tail
                        from = existing[i].getLeft();
                        // The merged range starts at the earlier start, and the older name comes
                        // first.
                        description=existing[i].getDisplayName()+description;
                    } else {
                        //overwrite the head
                        topPos = existing[i].getTop();
                        // Here the merged range ends at the existing end, and the older name comes
                        // last.
                        description=description+existing[i].getDisplayName();
                    }
                    removeAnnotation(existing[i]);
                } else {
                    int a1;
                    int b1;
                    // A differently colored overlap keeps only its outside part: existing [10,50]
                    // with new [30,80] keeps [10,30], while existing [40,100] keeps [80,100].
                    if (existing[i].getLeft() <= from ) {
                        //keep the part before the new highlight
                        a1=existing[i].getLeft();
                        b1=from;
                    } else {
                        //keep the part after the new highlight
                        a1=topPos;
                        b1=existing[i].getTop();
                    }
                    // The kept part is saved again as a highlight with its old color code, name
                    // and data before the original is removed.
                    saveAnnotation(a1,b1, existing[i].
                            getRight(), existing[i].getBottom(),existing[i].getDisplayName(), null,getSavedData(existing[i]), existing[i].getColorCode(), 4);
                    removeAnnotation(existing[i]);
                }
            }
        }
        return saveAnnotation(from,topPos,a,b,description,null,data,color,4);
    }

    Resource saveAnnotationOfType(int a, int b, int c, int d, String altNote,String description, byte[] data, int annotationType) {
        // Color code 0, with the style chosen by the caller.
        return saveAnnotation(a, b, c, d, altNote, description, data, 0, annotationType);
    }

    /**
     * Resolves overlaps with bookmarks and notes of the same style, checks the text, then adds the
     * data, text and annotation records and saves the store. Returns the new Resource, or null on
     * any failure.
     */
    private Resource saveAnnotation(int a, int b, int d, int e, String description,String altNote, byte[] data, int colorCode, int style) {
        byte[] bData = null;
        Resource savedNote = null;
        int nInd;
        // Only entries overlapping [a, b] are checked.
        final Resource[] existing = getAnnotationsInRange(a, b);
        for ( int i = 0; existing != null && i < existing.length; i++) {
            if ( style == 1 && style == existing[i].getStyle()) {
                //a bookmark at exactly this position is replaced
                if (existing[i].getLeft() == a && existing[i].getTop() == b) {
                    removeAnnotation(existing[i]);
                }
            } else if (style == 2  && style == existing[i].getStyle()) {
                //if it's a annotation => check if this position already includes this annotation
                if ( (existing[i].getLeft() <= a && existing[i].getTop() >= b)||(existing[i].getLeft() >= a && existing[i].getTop() <= b)) {
                    //it's all included: delete it
                    removeAnnotation(existing[i]);
                } else if (existing[i].getColorCode() == colorCode) {
                    //this annotations have the same color
                    if (existing[i].getLeft() <= a ) {
                        //if the existing annotation starts before this annotation
                        a = existing[i].getLeft();
                        //overwriting the tail
                        description=existing[i].getDisplayName()+description;
                    } else {
                        //overwriting the head
                        b = existing[i].getTop();
                        description=description+existing[i].getDisplayName();
                    }
                    removeAnnotation(existing[i]);
                } else {
                    /* partial overlap: the existing annotation is saved again
                     * with only its part outside the new one
                     */
                    int a1;
                    int b1;
                    // This follows the same trimming rule as for highlights: the part before a or
                    // after b is kept.
                    if (existing[i].getLeft() <= a ) {
                        a1=existing[i].getLeft();
                        b1=a;
                    } else {
                        a1=b;
                        b1=existing[i].getTop();
                    }
                    saveAnnotation(a1,b1, existing[i].
                            getRight(), existing[i].getBottom(),existing[i].getDisplayName(), existing[i].getAltName(),getSavedData(existing[i]), existing[i].getColorCode(),  existing[i].getStyle());
                    removeAnnotation(existing[i]);
                }
            }
        }

        byte[] lnkRef = null;
        // Text is encoded before any record is added, so a failed encoding leaves the store
        // unchanged.
        if (description!=null) {
            lnkRef=encodeText(description);
        }
        byte[] altLnkRef = null;
        //save altNote
        if (altNote!=null) {
            altLnkRef=encodeText(altNote);
        }
        // Rejects a failed encoding, an entry with no text at all, or missing data.
        if ( (altNote!=null&& altLnkRef == null)||(description!=null&&lnkRef==null)  || (altNote==null && description==null )|| data==null) {
            Logger2.log(Logger2.LEVEL_ERROR,
                    "Incomplete information in order to save this annotation");
            return null;
        }
        bData = data;
        // Records are added in this order: data (id kept in the weight), description (line count),
        // alternate note (rank), and finally the annotation itself. readRecordBytes and
        // deleteAnnotation follow these ids.
        int defRef = recordStore.addRecord(bData);

        final Annotation bm = new Annotation(a, b, d, e, colorCode, style);
        bm.setWeight(defRef);

        int lnkId = -1;
        if (description!=null) {
            lnkId = recordStore.addRecord(lnkRef);
            bm.setLineCount(lnkId);
        }

        int altLnkId = -1;
        //save altNote
        if (altNote!=null) {
            altLnkId = recordStore.addRecord(altLnkRef);
            bm.setRank(altLnkId);
        }



        final byte[] bmBytes = bm.toBytes();
        // The annotation record has not been added yet, so only the data and text records are
        // removed.
        if (bmBytes == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "annotationToSave must not be null");
            recordStore.removeRecord(defRef);
            if (altLnkId>0) {
                recordStore.removeRecord(altLnkId);
            }
            if (lnkId>0) {
                recordStore.removeRecord(lnkId);
            }
            return null;
        }
        nInd = recordStore.addRecord(bmBytes);
        // A failed save removes every record added here, including the annotation; text ids of
        // zero or below are not removed.
        if ( !recordStore.save()) {
            Logger2.log(Logger2.LEVEL_ERROR, "Add annotation: File save error");
            recordStore.removeRecord(defRef);
            if (altLnkId>0) {
                recordStore.removeRecord(altLnkId);
            }
            if (lnkId>0) {
                recordStore.removeRecord(lnkId);
            }
            recordStore.removeRecord(nInd);
            return null;
        }
        // The Resource index is the annotation record id, which removeAnnotation and getSavedData
        // later look up.
        savedNote = new Resource(nInd, bm, description, altNote,bData);
        return savedNote;
    }

    /**
     * Overwrites the text record found by resolveTextRef in place, so the annotation keeps
     * pointing at the same id. Returns false when the record cannot be parsed or has no text id.
     */
    public boolean setAnnotationText(Resource bn, String description) {
        try {
            final Annotation bm = new Annotation(recordStore.getRecordById(bn.getIndex()));
            int lnkId = resolveTextRef(bm);
            if (lnkId <= 0)
                return false;
            String desc = description;
            byte[] bData = encodeText(desc);
            recordStore.setRecordById(bData, lnkId);
            bn.setName(description);
            return true;
        } catch (Annotation.AnnotationException e) {
            Logger2.log(Logger2.LEVEL_ERROR, "must not be");
        }
        return false;
    }

    public boolean removeAnnotation(Resource aNote) {
        return deleteAnnotation(aNote.getIndex());
    }

    /**
     * Removes every record id other than -1 held in the seven reference fields, then the
     * annotation record itself.
     */
    boolean deleteAnnotation(int nInd) {
        try {
            final Annotation a = new Annotation(recordStore.getRecordById(nInd));
            int id = a.getLineCount();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getRank();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getWeight();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getFlags();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getDepth();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getCursor();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            id = a.getRevision();
            if (id != -1) {
                recordStore.removeRecord(id);
            }
            recordStore.removeRecord(nInd);
            return true;
        } catch (final Exception e) {
            // Any failure returns false, and records removed before the failure stay removed.
            Logger2.logException(Logger2.LEVEL_ERROR, "error in deleting bookmark", e);
            return false;
        }
    }

    public byte[] getSavedData(Resource aNote) {
        return readRecordBytes(aNote.getIndex());
    }

    /**
     * Parses the annotation by id and returns the record its weight names, or null if the
     * annotation cannot be read.
     */
    private byte[] readRecordBytes(final int ind) {
        Annotation a ;
        try {
            a = new Annotation(recordStore.getRecordById(ind));
        } catch (Exception e) {
            Logger2.log(Logger2.LEVEL_ERROR, "why read error ?");
            return null;
        }
        return recordStore.getRecordById(a.getWeight());
    }

    /**
     * The expected layout is the magic, a byte length, then the string read with that length. Any
     * other magic throws IOException, which getAnnotationsInRange treats as a failure and answers
     * by rebuilding the file.
     */
    private static String decodeText(byte[] bData) throws IOException  {
        final ByteReader bd = new ByteReader(bData, true);

        String result = null;
        if (bd.readInt() == TEXT_MAGIC) {
            result = bd.readString(bd.readInt());
        } else {
            throw new IOException("record not good formated");
        }
        return result;
    }

    /**
     * Writes the magic, the byte length 2 * size, then each char as two bytes, high byte first:
     * "Hi" becomes 12 bytes with a length field of 4. The result is null if writing fails.
     */
    private static byte[] encodeText(String text) {
        final int size = text.length();
        final ByteArrayOutputStream bo = new ByteArrayOutputStream(2 * size + 8);
        final DataOutputStream dao = new DataOutputStream(bo);
        byte[] result = null;
        try {
            dao.writeInt(TEXT_MAGIC);
            dao.writeInt(2 * size);
            for (int i = 0; i < size; i++)
                dao.writeChar(text.charAt(i));
            result = bo.toByteArray();
            Logger2.logIf(Logger2.LEVEL_ERROR,
                    result.length != 2 * size + 8, "Size ERROR");
        } catch (final IOException e) {
            Logger2.logException(Logger2.LEVEL_ERROR, "Write error", e);
        }
        return result;
    }

    public boolean updateHeader(int firstOffset, int secondOffset, byte[] thumbnail) {
        // A null thumbnail only saves the store; otherwise the thumbnail, both offsets and the
        // timestamp are updated first.
        if (thumbnail == null) {
            return recordStore.save();
        }

        int ref = -1;
        if (recordStore.getRecordCount() <= 0) {
            Logger2.log(Logger2.LEVEL_ERROR, "must not be!!");
        }
        // An existing thumbnail record is overwritten under its id; otherwise a new record is
        // added and its id is stored at OFFSET_C.
        if ((ref = ByteReader.readIntAt(header, OFFSET_C, true)) != NO_VALUE) {
            recordStore.setRecordById(thumbnail, ref);
        } else {
            ref = recordStore.addRecord(thumbnail);
            ByteReader.writeIntAt(header, OFFSET_C, true,ref);
        }
        ByteReader.writeIntAt(header, OFFSET_A, true, firstOffset);
        ByteReader.writeIntAt(header, OFFSET_B, true, secondOffset);
        final int time = TIME_SALT + (int) (System.currentTimeMillis() / 60000);
        ByteReader.writeIntAt(header, OFFSET_D, true, time ^ XOR_MASK);
        return recordStore.save();
    }

    public AnnotationData toBookmarkData(Resource aNote) {
        final AnnotationData bd = new AnnotationData();

        bd.left = aNote.getLeft();
        bd.top = aNote.getTop();
        bd.right = aNote.getRight();
        bd.bottom = aNote.getBottom();
        bd.colorCode = aNote.getColorCode();
        bd.style = aNote.getStyle();
        bd.name = aNote.getName();
        bd.altName = aNote.getAltName();
        bd.data = aNote.getData();

        return bd;
    }

    public Resource getResourceByEntry(AnnotationData data) {
        // style 128 carries header data instead of an annotation
        if (data.style == 128) {
            updateHeader(data.right, data.bottom, data.data);
            return null;
        }
        return saveAnnotation(data.left, data.top, data.right, data.bottom,data.name,data.altName, data.data, data.colorCode, data.style);
    }

    /**
     * Allows for removing resources using AnnotationData objects
     */
    public boolean findResourceEntry(AnnotationData nd) {
        // Removes each entry in range that matches left, top, right and style. The return value is
        // the result of the last removal, or false when nothing matched.
        boolean result = false;
        Resource existing[] = getAnnotationsInRange(nd.left, nd.top);
        for(int i = 0; existing != null && i < existing.length; i++) {
            if (  existing[i].getLeft() == nd.left &&
                    existing[i].getTop() == nd.top &&
                    existing[i].getRight() == nd.right &&
                    existing[i].getStyle() == nd.style) {
                result = removeAnnotation(existing[i]);
            }
        }
        return result;
    }

    public boolean isReadOnly() {
        // Returns the result of saving the store.
        return recordStore.save();
    }

}

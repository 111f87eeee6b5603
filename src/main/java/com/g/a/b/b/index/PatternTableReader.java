/*
 * Reads tagged integer values from word-index records using a layout loaded from the index header.
 * The layout is a list of entries (tag, value count, mask, flag). Flagged entries end a group, and
 * each group is governed by one presence byte at the head of every record. loadTag must run first:
 * it reads those bytes and locates the value area, after which nextByte steps through the entries
 * and sets base, outPos and lastAdvance for readValues. Key lookups run the index search and then
 * apply these steps at each match.
 */
package com.g.a.b.b.index;

import com.app.core.log.Logger2;
import com.norronex.parser.HtmlEntities;

import java.io.EOFException;
import java.util.Vector;

public class PatternTableReader {

    /**
     * Used only by countBits, in the test that returns 1 early.
     */
    private final static byte marker = (byte) 0xaa;

    ConstantTable checker = ConstantTable.getInstance();

    private final WordIndex source;

    /**
     * Parallel per-entry arrays: the tag returned by nextByte, the values per group, the presence
     * mask within the group's byte, and a nonzero flag that ends a group.
     */
    private byte[] chars;

    private byte[] valueCounts;

    private byte[] masks;

    private byte[] flags;

    /**
     * Number of flagged entries, which readHeader checks, and hence the number of presence bytes
     * per record.
     */
    private int count;

    /**
     * Table line held in reader; loadTag reloads only when it changes.
     */
    private int currentTable = -1;

    private IndexTableReader reader;

    /**
     * Current entry; -1 makes the next nextByte start at entry 0.
     */
    private int index = -1;

    private byte[] input;

    private int position;

    /**
     * Cursor over explicit lengths stored after the presence bytes, one for each present entry
     * whose multi-bit mask is fully set.
     */
    private int dataPos;

    /**
     * Cursor in the value area, left at base by nextByte and moved by readValues.
     */
    private int outPos;

    /**
     * Byte length of the current entry's values; the next nextByte adds it to base.
     */
    private int lastAdvance;

    private int base;

    /**
     * Header errors are only logged, so the reader is built even when the layout was not read.
     */
    public PatternTableReader(WordIndex source) {
        this.source = source;
        if (!readHeader()) {
            Logger2.log(Logger2.LEVEL_ERROR, "");
        }
    }

    /**
     * Rewinds to compare the saved position with the remaining size less 12, then skips back to
     * it. It reads a fixed tag, the layout length (less 12 gives the entry bytes) and the flag
     * count. Returns false on a wrong tag, an out-of-range length, a flag mismatch or end of data.
     */
    private boolean readHeader() {
        CollatorTable in = source.header;
        int origPos = in.getPosition();
        in.setPosition(0);
        if (origPos >= in.remaining() - 12) {
            return false;
        }
        in.skip(origPos);
        try {
            int tag = in.readInt();
            if (tag != 1413564248) {
                return false;
            }
            int elen = in.readInt() - 12;
            count = in.readInt();
            if (elen < 0 || elen > in.remaining()) {
                return false;
            }
            int markers = 0;
            // each entry is four bytes: char, value count, mask, flag
            chars = new byte[elen / 4];
            valueCounts = new byte[chars.length];
            masks = new byte[chars.length];
            flags = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = in.readByte();
                valueCounts[i] = in.readByte();
                masks[i] = in.readByte();
                flags[i] = in.readByte();
                if (flags[i] != 0) {
                    markers++;
                }
            }
            // Each flagged entry accounts for one presence byte, so the two totals must agree.
            if (markers != count) {
                Logger2.log(Logger2.LEVEL_ERROR, "bad data");
                return false;
            }
            return true;
        } catch (EOFException eof) {
            return false;
        }
    }

    /**
     * Reads the count presence bytes of the record at the column's offset. It then moves outPos
     * past one length field for each present, fully set multi-bit entry, since those fields come
     * before the values. For example, count 2 at offset 100 gives dataPos 102, and two one-byte
     * fields put outPos at 104.
     */
    private void loadTag(Position position) throws TableFormatException, EOFException {
        if (position.line != currentTable) {
            reader = source.loadIndex(position.line);
            currentTable = position.line;
        }
        int off = reader.entryLength(position.column);
        index = 0;
        input = new byte[count];
        reader.setPosition(off);
        for (int i = 0; i < input.length; i++) {
            input[i] = reader.readByte();
        }
        this.position = 0;
        dataPos = off + input.length;
        outPos = off + input.length;
        while (this.position < input.length) {
            if (flags[index] != 0) {
                this.position++;
            } else if (countBits(masks[index]) > 1 && hasAllBits(input[this.position], masks[index])) {
                outPos += skipEntries(outPos);
            }
            index++;
        }
        // Resetting index makes the next nextByte start from entry 0 of this record.
        index = -1;
        this.position = 0;
    }

    /**
     * Returns the length of the lowest run of set bits: trailing zeros are shifted out, then the
     * ones are counted, so 1100 gives 2. Masking with 127 stops the byte's sign bit from refilling
     * on each shift; zero gives 0.
     */
    private static int countBits(byte value) {
        if (value == 0) {
            return 0;
        }
        if ((marker | value) == marker || (value | 0x7fffffd5) == 0x7fffffd5) {
            return 1;
        }
        int count = 0;
        byte i = value;
        while ((i & 1) == 0) {
            i = (byte)((i >>> 1) & 127);
        }
        while ((i & 1) == 1) {
            i = (byte)((i >>> 1) & 127);
            count++;
        }
        return count;
    }

    private static boolean hasAllBits(byte value, byte mask) {
        return ((byte)(value & mask) == mask);
    }

    /**
     * Extracts the field under mask b as a number: a = 1011 with b = 1100 keeps 1000, which is
     * shifted twice to 2. Gives 0 if b or the masked value is zero.
     */
    private static int andBits(byte a, byte b) {
        byte res = (byte)(a & b);
        if (b != 0 && res != 0) {
            while ((b & 1) == 0) {
                b = (byte)((b >>> 1) & 127);
                res = (byte)((res >>> 1) & 127);
            }
            return (int) res;
        }
        return 0;
    }

    /**
     * Length of one stored value: the bytes from offset up to and including the first one with its
     * top bit set, so 05 83 gives 2.
     */
    private int skipEntries(int offset) throws EOFException {
        int count = 0;
        reader.setPosition(offset);
        byte b = reader.readByte();
        while (count < Integer.MAX_VALUE) {
            if ((b & 128) != 0) {
                count++;
                break;
            }
            count++;
            b = reader.readByte();
        }
        return count;
    }

    private int readInt() throws EOFException {
        return reader.readVarInt();
    }

    /**
     * Loads the record and advances to tag; read errors are logged and reported as false.
     */
    boolean seekTag(Position position, byte tag) {
        try {
            loadTag(position);
            return advanceTo(tag);
        } catch (TableFormatException tfe) {
            Logger2.logException(Logger2.LEVEL_ERROR, "strange", tfe);
            return false;
        } catch (EOFException eof) {
            Logger2.logException(Logger2.LEVEL_ERROR, "strange", eof);
            return false;
        }
    }

    /**
     * Absent entries also return their tag, so true only means the tag is in the layout;
     * lastAdvance shows whether the record has values for it.
     */
    boolean advanceTo(byte tag) throws EOFException {
        byte i;
        do {
            i = nextByte();
        } while (i != -1 && i != tag);
        return i != -1;
    }

    /**
     * Steps to the next non-flag entry and returns its tag, or -1 after the last group, moving to
     * the next presence byte at each flag. base passes the previous entry's values, then
     * lastAdvance is set by one of the four cases below.
     */
    private byte nextByte() throws EOFException {
        if (index < 0) {
            index = 0;
            lastAdvance = 0;
            base = outPos;
        } else {
            index++;
            if (flags[index] != 0) {
                position++;
                // Past the last group: stepping back keeps index on an entry, so repeated calls
                // keep returning -1.
                if (position >= count) {
                    position--;
                    index--;
                    return -1;
                }
                index++;
            }
        }
        base += lastAdvance;
        outPos = base;
        if (position >= count) {
            return -1;
        }
        // No mask bit set: the entry has no values, but its tag is still returned.
        if ((input[position] & masks[index]) == 0) {
            lastAdvance = 0;
            return chars[index];
        }
        // One-bit mask set: the entry holds valueCounts values, which are skipped to measure their
        // length.
        if (countBits(masks[index]) == 1) {
            int skip = 0;
            while (skip < valueCounts[index]) {
                outPos += skipEntries(outPos);
                skip++;
            }
            lastAdvance = outPos - base;
            outPos = base;
            return chars[index];
        }
        // Partly set multi-bit mask: its field value n means n × valueCounts values.
        if (!hasAllBits(input[position], masks[index])) {
            int extraShift = andBits(input[position], masks[index]);
            int skip = 0;
            while (skip < valueCounts[index] * extraShift) {
                outPos += skipEntries(outPos);
                skip++;
            }
            lastAdvance = outPos - base;
            outPos = base;
            return chars[index];
        }
        // Fully set mask: the length comes from the next explicit length field.
        reader.setPosition(dataPos);
        lastAdvance = readInt();
        dataPos = reader.getPosition();
        if (lastAdvance == 0) {
            Logger2.log(Logger2.LEVEL_ERROR, "this should never happen!!!");
            return -1;
        }
        return chars[index];
    }

    /**
     * shift counts the unread bytes of the current entry; lastAdvance 6 with outPos 2 past base
     * leaves 4. At zero it returns null, which ends callers' read loops. Without advance, outPos
     * stays put, so the same group is read again.
     */
    int[] readValues(boolean advance) throws EOFException {
        int[] value = new int[valueCounts[index]];
        int shift = lastAdvance - (outPos - base);
        Logger2.logIf(Logger2.LEVEL_ERROR, shift < 0, "");
        if (shift <= 0) {
            return null;
        }
        reader.setPosition(outPos);
        for (int i = 0; i < value.length; i++) {
            Logger2.logIf(Logger2.LEVEL_ERROR, lastAdvance - (reader.getPosition() - base) < 0, "");
            value[i] = readInt();
            if (advance) {
                outPos = reader.getPosition();
            }
        }
        return value;
    }

    /**
     * Follows a link: if tag s has values, the first is an entry number, and p moves there when it
     * is below totalEntryCount. Returns true only when p moved.
     */
    boolean seekAndCheck(Position p, byte s) throws TableFormatException, EOFException {
        Logger2.logIf(Logger2.LEVEL_ERROR, s < 21 || s > 36, "must not be called with this tag");
        loadTag(p);
        if (advanceTo(s)) {
            if (lastAdvance > 0) {
                Logger2.logIf(Logger2.LEVEL_ERROR, valueCounts[index] != 1, "");
                int[] tmp = readValues(true);
                int nextEntry = tmp[0];
                Logger2.logIf(Logger2.LEVEL_ERROR, nextEntry >= source.header.totalEntryCount, "");
                if (nextEntry < source.header.totalEntryCount) {
                    p.reset();
                    source.shiftCursor(p, nextEntry);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Works on a copy. Follows the links under tags 25 and then 22, each left in place if absent,
     * and returns the single tag-1 value, or -1.
     */
    public int getValue(Position position) {
        try {
            position = position.copy();
            seekAndCheck(position, (byte) 25);
            seekAndCheck(position, (byte) 22);
            loadTag(position);
            if (!advanceTo((byte) 1)) {
                Logger2.log(Logger2.LEVEL_ERROR, "must not be");
                return -1;
            }
            Logger2.logIf(Logger2.LEVEL_ERROR, valueCounts[index] != 1, "must not be");
            int[] tmp = readValues(true);
            if (tmp == null) {
                return -1;
            }
            return tmp[0];
        } catch (TableFormatException tfe) {
            Logger2.logException(Logger2.LEVEL_ERROR, "", tfe);
            return -1;
        } catch (EOFException eof) {
            Logger2.logException(Logger2.LEVEL_ERROR, "", eof);
            return -1;
        }
    }

    /**
     * Result is {1, tag-1 value, tag-2 value} as soon as both are found, otherwise {0, -1, -1}.
     */
    public int[] getValuesAt(int offset) throws EOFException, TableFormatException {
        int[] result = new int[3];
        result[0] = 0;
        result[1] = -1;
        result[2] = -1;
        Position p = source.cursorAt(offset);
        if (p != null) {
            loadTag(p);
            int index = -1;
            int id = -1;
            byte tag;
            do {
                tag = nextByte();
                int[] tmp = null;
                if (tag == 1) {
                    tmp = readValues(true);
                    if (tmp != null && tmp.length == 1) {
                        index = tmp[0];
                    } else {
                        Logger2.log(Logger2.LEVEL_ERROR, "Only one value expected for tag " + tag);
                    }
                } else if (tag == 2) {
                    tmp = readValues(true);
                    if (tmp != null && tmp.length == 1) {
                        id = tmp[0];
                    } else {
                        Logger2.log(Logger2.LEVEL_ERROR, "Only one value expected for tag " + tag);
                    }
                }
                if (index != -1 && id != -1) {
                    result[0] = 1;
                    result[1] = index;
                    result[2] = id;
                    return result;
                }
            } while (tag != -1);
        }
        return result;
    }

    /**
     * Reads without advancing; returns -1 when the tag is absent, has no values or has several.
     */
    int getSingleValue(Position p, int tag) throws EOFException {
        int tmp = -1;
        if (seekTag(p, (byte) tag)) {
            int[] v = readValues(false);
            if (v != null) {
                if (v.length == 1) {
                    tmp = v[0];
                } else {
                    Logger2.log(Logger2.LEVEL_ERROR, "Only one value expected but found " + v.length
                            + " values for tag " + tag);
                }
            }
        }
        return tmp;
    }

    /**
     * The value indexes suffix characters, which are returned with HTML entities decoded, or null
     * when missing or empty.
     */
    String getString(Position p, int tag) throws EOFException {
        String tmp = null;
        int index = getSingleValue(p, tag);
        if (index != -1) {
            char[] cc = source.readSuffixChars(index);
            if (cc != null && cc.length > 0) {
                tmp = new String(cc);
                tmp = HtmlEntities.decodeEntities(tmp);
            }
        }
        return tmp;
    }

    /**
     * Gathers all groups by calling readValues until it returns null, and returns null rather than
     * an empty array when there are none. The tag is cast to byte, so 257 seeks tag 1 and 518
     * seeks tag 6.
     */
    int[] getValues(Position p, int tag) throws EOFException {
        Vector v = new Vector();
        Object result = null;
        if (seekTag(p, (byte) tag)) {
            while (true) {
                Object tmp = null;
                int[] a = readValues(true);
                if (a == null) {
                    if (v.size() > 0) {
                        result = new int[v.size()];
                        for (int i = 0; i < v.size(); i++) {
                            ((int[]) result)[i] = ((Integer) v.elementAt(i)).intValue();
                        }
                    }
                    break;
                }
                for (int i = 0; i < a.length; i++) {
                    v.addElement(new Integer(a[i]));
                }
            }
        }
        return (int[]) result;
    }

    /**
     * Empty texts are dropped; returns null when none remain.
     */
    String[] getStrings(Position p, int tag) throws EOFException {
        String[] result = null;
        int[] a = getValues(p, tag);
        if (a != null) {
            Vector v = new Vector();
            for (int i = 0; i < a.length; i++) {
                char[] cc = source.readSuffixChars(a[i]);
                if (cc != null && cc.length > 0) {
                    String tmp = new String(cc);
                    tmp = HtmlEntities.decodeEntities(tmp);
                    v.addElement(tmp);
                }
            }
            if (v.size() > 0) {
                result = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    result[i] = (String) v.elementAt(i);
                }
            }
        }
        return result;
    }

    /**
     * First value under tag 257 (tag 1 after the byte cast) at the last search match, or -1.
     */
    public int getFirstValue(String key) {
        int retval = -1;
        int[] a = collectValues(key, 257);
        if (a != null && a.length > 0) {
            retval = a[0];
        }
        return retval;
    }

    public int getSecondValue(String key) {
        int retval = -1;
        int[] array = collectValues(key, 258);
        if (array != null && array.length > 0) {
            retval = array[0];
        }
        return retval;
    }

    /**
     * Values form (index, value) pairs: {3, 10, 5, 20} with index 5 stops at i = 2 and returns 20.
     * With no match, the next group of the current entry is read and scanned, ending with -1 once
     * none is left.
     */
    public int getValueForKey(String key, int index) {
        int[] values = null;
        int ret = -1;
        try {
            values = collectValues(key, 518);
            while (values != null) {
                int i = 0;
                while (i + 1 < values.length && values[i] != index) {
                    i += 2;
                }
                if (i + 1 < values.length) {
                    ret = values[i + 1];
                    break;
                }
                values = readValues(true);
            }
        } catch (EOFException eof) {
            Logger2.log(Logger2.LEVEL_ERROR, "EOFException during Naming table manipulation");
        }
        return ret;
    }

    /**
     * Each search match overwrites res, so the last match's values are returned; a failed search
     * is only logged.
     */
    public int[] getValuesForKey(String key, byte index) {
        Vector resultP = new Vector();
        int[] res = null;
        try {
            source.search(key, resultP, false);
        } catch (TableFormatException tfe) {
            Logger2.log(Logger2.LEVEL_ERROR,
                    "Error when retrieveing the fileter values in foreign key table - Can't find the key:"
                            + key);
        }
        for (int i = 0; i < resultP.size(); i++) {
            Position position = ((Cursor) (resultP.elementAt(i))).position;
            try {
                res = getValues(position, index);
            } catch (EOFException eof) {
                Logger2.log(Logger2.LEVEL_ERROR,
                        "Error when retrieveing the fileter values in foreign key table - can't get the filter column:"
                                + index);
            }
        }
        return res;
    }

    /**
     * Reads the tag at each search match and keeps the last match's values; read errors return
     * what was found so far.
     */
    private int[] collectValues(String key, int node) {
        Vector resultP = new Vector();
        int[] a = null;
        try {
            source.search(key, resultP, false);
            for (int i = 0; i < resultP.size(); i++) {
                Position position = ((Cursor) (resultP.elementAt(i))).position;
                if (node == 257) {
                    a = getValues(position, 257);
                } else if (node == 258) {
                    a = getValues(position, 258);
                } else if (node == 518) {
                    a = getValues(position, 518);
                }
            }
        } catch (TableFormatException tfe) {
            return a;
        } catch (EOFException eof) {
            return a;
        }
        return a;
    }

    /**
     * Moves toMove to the position of the first value in ascending values that is not below
     * computeLink(toMove). Returns false on bad arguments or when no value or position is found.
     */
    public boolean moveToNearIndex(Position toMove, int[] values) {
        boolean res = false;
        if (values == null || values.length == 0 || toMove == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "wrong parameter for findNextNearIndexState method");
            return res;
        }
        int index = -1;
        int startIndex = source.computeLink(toMove);
        if (startIndex != -1) {
            index = binarySearchIndex(startIndex, values);
        }
        if (index != -1 && index < values.length) {
            Position np = source.cursorAt(values[index]);
            if (np != null) {
                toMove.set(np.line, np.column);
                res = true;
            } else {
                Logger2.log(Logger2.LEVEL_ERROR, "can't convert " + values[index] + " into indexState");
            }
        }
        return res;
    }

    /**
     * Halves the range while 22 or more elements remain, using (hi + lo) >> 1 since + binds first.
     * It then scans lo forward to an element not less than key, or returns -1 if there is none.
     * For {2, 5, 9}, key 6 gives 2 and key 10 gives -1.
     */
    private int binarySearchIndex(int key, int[] a) {
        if (a == null || a.length == 0) {
            return -1;
        }
        int lo = 0;
        int hi = a.length;
        // narrow the range by halving, then finish with a linear scan
        while (hi - lo >= 22) {
            int mid = hi + lo >> 1;
            if (a[mid] > key) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        while (lo < a.length && a[lo] < key) {
            lo++;
        }
        if (lo == a.length) {
            return -1;
        }
        return lo;
    }
}

package com.g.a.b.b.index;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;
import com.norronex.parser.CharProps;

import java.io.EOFException;

/**
 * Reads an index record: an "INDX" header, an entry-offset table starting with "IDXT", and
 * length-prefixed key entries. ByteReader is constructed in big-endian mode here.
 */
class IndexTableReader extends ByteReader {

	protected static int headerMagic = 0x494E4458; // INDX
	protected static int trailerMagic = 0x49445854; // IDXT
	protected static int ligatureMagic = 0x4C494754; // LIGT
	protected static int charMapMagic = 0x4F524454; // ORDT

	int headerLength; // length of the header

	int type;

	protected int version;
	protected int subsystem;
	protected int entryTableOffset;
	protected int entryCount;

	IndexTableReader(byte[] bytes) {
		super(bytes, true);
	}

	/**
	 * Returns false only for a short buffer, a bad first magic or a missing "IDXT" trailer; an EOF
	 * while reading header fields is logged and leaves those fields at their prior values.
	 */
	protected boolean verifyHeader() {
		if (buffer == null || buffer.length < 8) {
			return false;
		}
		setPosition(0);
		try {
			int magic = readInt();
			if (magic != headerMagic) {
				return false;
			}
			headerLength = readInt();
		} catch (EOFException ee) {
			Logger2.logException(Logger2.LEVEL_ERROR, "impossible",ee);
		}
		// A header shorter than 56 bytes is only logged and is not rejected.
		Logger2.logIf(Logger2.LEVEL_WARN,headerLength < 56,"!exist !");
		try {
			readHeaderFields();
		} catch (EOFException e) {
			Logger2.logException(Logger2.LEVEL_WARN, "not very good", e);
		}
		// The entry table must begin with the "IDXT" magic, which is why readEntryOffset skips 4
		// bytes.
		setPosition(entryTableOffset);
		try {
			int firstInt = readInt();
			if (firstInt != trailerMagic) {
				return false;
			}
		} catch (EOFException ee) {
			return false;
		}
		return true;
	}

	/**
	 * Fields follow the magic and header length in order, occupying offsets 8 through 27;
	 * CollatorTable resumes reading at 28.
	 */
	protected void readHeaderFields() throws EOFException {
		type = readInt();
		subsystem = readInt();
		version = readInt();
		entryTableOffset = readInt();
		entryCount = readInt();
		
		Logger2.log(
				Logger2.LEVEL_DEBUG,
				"type:" + type + "; subsystem:" + subsystem + "; version:"
						+ version + "; ent_tab:" + entryTableOffset
						+ "; nb_ent:" + entryCount);
	}

	int getEntryCount() {
		return entryCount;
	}

	// ------------------------------------------------------------------
	// Binary search for the position of the given key in the index.
	// ------------------------------------------------------------------

	int binarySearch(char[] chars, CollatorTable table)
			throws EOFException {
		if (buffer == null)
			return -1;

		int nEntries = entryCount;
		if (nEntries <= 0) {
			return -1;
		}

		boolean found = false;
		int mid, bot, top;
		bot = 0;
		top = nEntries - 1;

		// bot and top are kept as possible positions rather than excluded, so the loop stops once
		// they are adjacent and mid collapses onto one of them.
		mid = (bot + top) >> 1;
		while (!found) {
			int val = compareAt(chars, mid, table);
			if (val == 0) {
				found = true;
				break;
			} else if (val < 0) {
				top = mid;
			} else {
				bot = mid;
			}
			mid = (bot + top) >> 1;
			if (mid == bot || mid == top) {
				break;
			}
		}

		if (found) {
			return mid;
		}

		// The key was not found: decide on the insertion position
		// at the boundaries of the index.
		if (bot == 0) {
			if (compareAt(chars, bot, table) <= 0) {
				return 0;
			}
		} else if (top == nEntries - 1) {
			if (compareAt(chars, top, table) > 0) {
				return top + 1;
			}
		}
		return top;
	}

	// Compares the character sequence pointed to by chars[] with
	// the character sequence at the given entry

	public final int compareAt(char[] chars, int n,
			CollatorTable table)
			throws EOFException {
		IndexTableReader.Slice slice = locateEntry(n, table.type);

		return compareKey(chars, slice.offset, slice.length, table);
	}

	// ------------------------------------------------------------------
	// Compares the given key string with the key located at an offset
	// ------------------------------------------------------------------

	private final int compareKey(char[] chars, int offset, int length,
			CollatorTable table) {

		return table.compare(chars, readChars(offset, length, table));

	}

	// Reads the 1-2 byte length descriptor of an entry
	private final Slice locateEntry(int n, int type)
			throws EOFException {
		int offset = readEntryOffset(n);
		setPosition(offset);

		int len;

		if (type == 3) {
			len = readShort() & 0xffff;
			offset += 2;
		} else {
			len = readByte() & 0xff;
			offset += 1;
		}
		// Widened to long so that an offset near Integer.MAX_VALUE plus len cannot wrap and pass
		// the bounds check.
		if ((long) offset + len > buffer.length) {
			throw new EOFException();
		}
		return new Slice(offset, len);
	}

	/**
	 * Returns the end offset of entry n, i.e. where the data after its key begins.
	 */
	int entryLength(int n) throws EOFException {
		IndexTableReader.Slice slice = locateEntry(n, type);
		return slice.offset + slice.length;
	}

	// ------------------------------------------------------------------
	// Read a string and undo the collation key, converting the result to
	// an internal string rep.
	// ------------------------------------------------------------------

	String readString(int n, CollatorTable table)
			throws EOFException {
		IndexTableReader.Slice slice = locateEntry(n, table.type);
		return decodeString(slice.offset, slice.length, table);
	}

	// ------------------------------------------------------------------
	// Read the raw entry bytes and copy them in a separate buffer for
	// subsequent decoding.
	// ------------------------------------------------------------------

	byte[] readBytes(int n, CollatorTable table)
			throws EOFException {
		IndexTableReader.Slice slice = locateEntry(n, table.type);
		int offset = slice.offset;
		int length = slice.length;

		byte[] dest = new byte[length];
		System.arraycopy(getBuffer(), offset, dest, 0, length);
		return dest;
	}

	private final String decode(byte[] bytes, CollatorTable table) {
		return CharProps.decode(bytes, 0, bytes.length, table.encoding);
	}

	// ------------------------------------------------------------------
	// Internal routines
	// ------------------------------------------------------------------

	private String decodeString(int offset, int nbBytes,
			CollatorTable table) {
		if (table.ligatureCount > 0) {
			return decode(table.ligate(getBuffer(), offset, nbBytes), table);
		} else if (table.unicodeEncoding) {
			return table.decodeUnicodeString(getBuffer(), offset, nbBytes);
		} else { // single-byte, natural order
			byte[] bytes = new byte[nbBytes];
			System.arraycopy(getBuffer(), offset, bytes, 0, nbBytes);
			
			return decode(bytes, table);
		}
	}

	private char[] readChars(int offset, int nbBytes,
			CollatorTable table) {
		return table.decodeChars(getBuffer(), offset, nbBytes);
	}

	// Reads the offset of the given entry from the entry table
	private int readEntryOffset(int n)
			throws EOFException {
		setPosition(4 + entryTableOffset + (n << 1));
		return readShort() & 0xffff;
	}
	
	private class Slice {
		public int offset;
		public int length;
		
		public Slice(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}
}

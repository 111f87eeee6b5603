/*
 * Reads a collation index table from a byte buffer and uses it to compare and decode index keys.
 * verifyHeader runs the base header check, reads the collation fields that follow it, and clears
 * the ligature and char-map offsets when their sections fail a bounds or magic check. The ligature
 * table, char map and decode table are then loaded lazily the first time a method needs them. Each
 * of those loads moves the reader's shared position, so callers must set the position again before
 * reading. compare is the entry point for ordering keys: it chooses between raw code-unit order
 * and collation through the char map, while decodeChars turns stored entry bytes into chars for
 * that comparison.
 */
package com.g.a.b.b.index;

import com.app.core.log.Logger2;
import com.norronex.parser.CharProps;

import java.io.EOFException;

/**
 * Header fields are filled by verifyHeader, so that must run before any compare or decode call
 * relies on them.
 */
class CollatorTable extends IndexTableReader {
	
	/**
	 * The value 65002 sets unicodeEncoding and changes how the char map and entries are read.
	 */
	int encoding;
	private int language;
	int totalEntryCount;
	private int charMapOffset;
	/**
	 * ligatureOffset and ligatureCount are zeroed together whenever the section is missing or
	 * invalid, so a nonzero count implies a checked offset.
	 */
	int ligatureOffset;
	int ligatureCount;
	private int collationMode;

	/**
	 * The 27 metrics fill bytes 56 to 163 of the header; only metric27 is read back, as the
	 * tie-break switch in compare.
	 */
	private int metric1;
	private int metric2;
	private int metric3;
	private int metric4;
	private int metric5;
	private int metric6;
	private int metric7;
	private int metric8;
	private int metric9;
	private int metric10;
	private int metric11;
	private int metric12;
	private int metric13;
	private int metric14;
	private int metric15;
	private int metric16;
	private int metric17;
	private int metric18;
	private int metric19;
	private int metric20;
	private int metric21;
	private int metric22;
	private int metric23;
	private int metric24;
	private int metric25;
	private int metric26;
	private int metric27;
	
	boolean unicodeEncoding;

	/**
	 * When this is zero in unicode mode, char-map entries are two bytes wide and entry bytes are
	 * decoded as a multi-byte string; when it is nonzero, each byte is decoded on its own.
	 */
	int charMapFlag;
	/**
	 * In unicode mode this also gives the number of char-map entries, not only the size of the
	 * decode table.
	 */
	private int decodeTableLength;
	private int extraValue;
	private int decodeTableOffset;
	String name = null;
	private int nameLength;
	private int extraFlags;

	/**
	 * Null means either not loaded yet or failed to load; each user retries the load while it
	 * stays null, so a broken table is re-read on every call.
	 */
	byte[] ligatureTable = null;
	private char[] charMap = null;
	private char[] decodeTable = null;

	CollatorTable(byte[] bytes) throws TableFormatException {
		super(bytes);
	}
	
	/**
	 * Returns false only when the base check fails; after that it returns true even if some fields
	 * could not be read, leaving them at zero.
	 */
	protected boolean verifyHeader() {
		if (!super.verifyHeader()) {
			return false;
		}
		try {
			// The base check leaves the position at the entry table, so it must be moved back to
			// 28: 8 bytes for magic and length plus five 4-byte base fields.
			setPosition(28);
			readVersionFields();
			if (headerLength > 56) {
				// Seven 4-byte fields end at offset 56, so a longer header carries the metrics; 56
				// + 27 × 4 = 164 is the threshold for the extra tables.
				readExtraMetrics();
			}
			if (headerLength > 164) {
				readExtraTables();
			}
		} catch (EOFException e) {
			Logger2.logException(Logger2.LEVEL_WARN, "not very good", e);
		}
		// A count without an offset, or an offset without a count, is treated as no ligatures at
		// all.
		if (ligatureOffset == 0 || ligatureCount == 0) {
			ligatureOffset = 0;
			ligatureCount = 0; // so binary search code will know we have no
								// ligatures
		}
		if (ligatureOffset != 0) {
			setPosition(ligatureOffset);
			try {
				int magic = readInt();
				if (magic != ligatureMagic) {
					Logger2.log(Logger2.LEVEL_WARN,
							"strange..but same comportement as in the C++ code is used");
					ligatureOffset = 0;
					ligatureCount = 0; // so binary search code will know we have
										// no
										// ligatures
				}
			} catch (EOFException ee) {
				Logger2.log(Logger2.LEVEL_ERROR,
						"");
				ligatureOffset = 0;
				ligatureCount = 0; // so binary search code will know we have no
									// ligatures
			}
		}

		// A char map needs its 4-byte magic plus at least 256 bytes; for example, offset 900 in a
		// 1100-byte buffer fails because 1160 > 1100.
		if (charMapOffset + 4 + 256 > buffer.length) {
			charMapOffset = 0; // lop off wacko charMap
		}
		if (charMapOffset != 0) {
			setPosition(charMapOffset);
			try {
				int magic = readInt();
				if (magic != charMapMagic)
					charMapOffset = 0;
			} catch (EOFException ee) {
				Logger2.log(Logger2.LEVEL_ERROR,
						"");
				charMapOffset = 0;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------
	// Read the encoding, language and table fields of the header
	// ------------------------------------------------------------------

	private void readVersionFields() throws EOFException {
		encoding = readInt();
		language = readInt();
		totalEntryCount = readInt();
		charMapOffset = readInt();
		ligatureOffset = readInt();
		ligatureCount = readInt();
		collationMode = readInt();
		// Only the exact value 65002 counts as unicode here; loadCharMap, compare and decodeChars
		// all branch on this flag.
		unicodeEncoding = (encoding == 65002);
		
		Logger2.log(
				Logger2.LEVEL_DEBUG,
				"type:" + type + "; subsystem:" + subsystem + "; version:"
						+ version + "; ent_tab:" + entryTableOffset
						+ "; nb_ent:" + entryCount + "; encoding:" + encoding
						+ "; language:" + language + "; total_nb_ent:"
						+ totalEntryCount);
	}

	private void readExtraMetrics() throws EOFException {
		metric1 = readInt();
		metric2 = readInt();
		metric3 = readInt();
		metric4 = readInt();
		metric5 = readInt();
		metric6 = readInt();
		metric7 = readInt();
		metric8 = readInt();
		metric9 = readInt();
		metric10 = readInt();
		metric11 = readInt();
		metric12 = readInt();
		metric13 = readInt();
		metric14 = readInt();
		metric15 = readInt();
		metric16 = readInt();
		metric17 = readInt();
		metric18 = readInt();
		metric19 = readInt();
		metric20 = readInt();
		metric21 = readInt();
		metric22 = readInt();
		metric23 = readInt();
		metric24 = readInt();
		metric25 = readInt();
		metric26 = readInt();
		metric27 = readInt();
	}

	private void readExtraTables() throws EOFException {
		charMapFlag = readInt();
		decodeTableLength = readInt();
		extraValue = readInt();
		decodeTableOffset = readInt();
		int nameOffset = readInt();
		nameLength = readInt();
		
		int tmpEncoding = encoding;
		
		// The name is read with encoding 65001 whenever the table encoding is 65002; the other
		// encodings are passed through unchanged.
		if (tmpEncoding == 65002) {
			tmpEncoding = 65001;
		}
		
		name = readEncodedString(nameOffset, nameLength, tmpEncoding);
		extraFlags = readInt();

	}

	private void loadLigatureTable() {
		// Each ligature entry is 4 bytes after a 4-byte magic, and the long arithmetic keeps the
		// subtraction from overflowing; with a 1000-byte buffer and offset 900, at most (1000 −
		// 900 − 4) >> 2 = 24 entries fit.
		if (ligatureOffset <= 0 || ligatureCount <= 0
				|| ligatureCount > ((long) buffer.length - ligatureOffset - 4) >> 2) {
			ligatureTable = null;
			return;
		}
		ligatureTable = new byte[ligatureCount << 2];
		// Skips the magic word, which verifyHeader has already checked.
		setPosition(ligatureOffset + 4);
		try {
			for (int i = 0; i < ligatureCount << 2; i++) {
				ligatureTable[i] = readByte();
			}
		} catch (EOFException ee) {
			ligatureTable = null;
		}
	}

	private void loadCharMap() {
		if (charMapOffset <= 0) {
			charMap = null;
			return;
		}
		// Single-byte tables always have 256 entries; unicode tables take their size from
		// decodeTableLength.
		int length = 256;
		if (unicodeEncoding) {
			length = decodeTableLength;
		}
		int width = (unicodeEncoding && charMapFlag == 0) ? 2 : 1;
		// For example, unicode with flag 0 and length 300 needs 600 bytes after the magic, or the
		// map is dropped.
		if (length < 0
				|| (long) length * width > (long) buffer.length - charMapOffset - 4) {
			charMap = null;
			return;
		}
		charMap = new char[length];
		setPosition(charMapOffset + 4);
		if (unicodeEncoding && charMapFlag == 0) {
			try {
				for (int i = 0; i < length; i++) {
					charMap[i] = (char) readShort();
				}
			} catch (EOFException ee) {
				charMap = null;
			}
		} else {
			try {
				for (int i = 0; i < length; i++) {
					// Masking keeps bytes above 0x7F positive, so 0xE9 becomes 233 instead of a
					// negative value.
					charMap[i] = (char) (readByte() & 0xff);
				}
			} catch (EOFException ee) {
				charMap = null;
			}
		}
	}

	private void loadDecodeTable() {
		// Unlike the char map, an offset of 0 is accepted here; each entry takes 2 bytes after the
		// 4-byte magic.
		if (decodeTableLength <= 0 || decodeTableOffset < 0
				|| (long) decodeTableLength * 2 > (long) buffer.length - decodeTableOffset - 4) {
			decodeTable = null;
			return;
		}
		decodeTable = new char[decodeTableLength];
		setPosition(decodeTableOffset + 4);
		try {
			for (int i = 0; i < decodeTableLength; i++) {
				decodeTable[i] = (char) (readShort());
			}
		} catch (EOFException ee) {
			decodeTable = null;
		}
	}

	byte[] ligate(byte[] bytes, int offset, int length) {
		// If the table cannot be loaded, the input array is returned and an error is logged on
		// every call.
		if (ligatureTable == null) {
			loadLigatureTable();
			if (ligatureTable == null) {
				Logger2.log(
						Logger2.LEVEL_ERROR,
						"Error initializing the ligature table");
				return bytes;
			}
		}

		return CharProps.applyLigatures(bytes, offset, length, ligatureTable, false);
	}

	char[] encodeChars(String content) {
		// Encodes with code page 1252, so each byte becomes one char from 0 to 255, both with and
		// without ligatures.
		byte[] bytes = CharProps.encode(content, 1252);
		if (ligatureTable == null) {
			loadLigatureTable();
			if (ligatureTable == null) {
				Logger2.log(
						Logger2.LEVEL_ERROR,
						"Error initializing the ligature table");
				char[] dest = new char[bytes.length];
				for (int i = 0; i < bytes.length; i++) {
					dest[i] = (char) (bytes[i] & 0xff);
				}
				
				return dest;
			}
		}

		bytes = CharProps.applyLigatures(bytes, 0, bytes.length, ligatureTable, true);

		char[] dest = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			dest[i] = (char) (bytes[i] & 0xff);
		}
		
		return dest;
	}

	int getCollationMode() {
		return collationMode;
	}

	// Reads the 16-bit value that follows the given entry
	int readShortAt(int n) throws EOFException {
		// entryLength gives the end of the entry's key bytes, so this reads the unsigned 16-bit
		// value stored right after the key.
		setPosition(entryLength(n));
		return readShort() & 0xffff;
	}

	// ------------------------------------------------------------------
	// Decode a unicode string through the decode table.
	// ------------------------------------------------------------------

	String decodeUnicodeString(byte[] buf, int offset, int nbBytes) {
		if (decodeTable == null) {
			loadDecodeTable();
		}
		
		return CharProps.decodeWithTable(buf, offset, nbBytes, decodeTable, charMapFlag != 0);
	}

	// ------------------------------------------------------------------
	// Convert the given string to Unicode prior to taking it through
	// the collation algorithm.
	// ------------------------------------------------------------------
	

	char[] toChars(String key) {
		return CharProps.toChars(key, (charMapFlag != 0), null);
	}

	// ------------------------------------------------------------------
	// Get a char from the char map
	// ------------------------------------------------------------------

	final char mapChar(char c, int length) {
		char mapped;
		// Chars below length are looked up in the char map, others are folded or kept; length must
		// not exceed charMap.length, and a length of 0 sends every char to folding.
		if (c < length) {
			mapped = charMap[c];
		} else if (CharProps.isFoldable(c)) {
			mapped = CharProps.fold(c);
		} else {
			mapped = c;
		}
		return mapped;
	}

	// ------------------------------------------------------------------
	// Collation through the char map, skipping characters that map
	// to zero.
	// ------------------------------------------------------------------

	private final int compareCollated(char[] s1, char[] s2) {
		if (charMap == null)
			loadCharMap();
		// If the map cannot load, length stays 0, and mapChar then ignores the map entirely.
		int length = 0;
		if (charMap != null)
			length = charMap.length;

		final int len1 = s1.length;
		final int len2 = s2.length;
		// Two empty strings compare equal before any mapping is done.
		if ((len1 == 0) && (len2 == 0)) {
			return 0;
		}

		boolean done = false;
		int i = 0;
		int j = 0;
		char c1 = '\0';
		char c2 = '\0';
		int v1 = '\0';
		int v2 = '\0';

		// Leading chars that map to zero are ignorable and skipped, so "-a" and "a" compare equal
		// when '-' maps to 0.
		while (i < len1 && mapChar(s1[i], length) == '\0') {
			i++;
		}
		while (j < len2 && mapChar(s2[j], length) == '\0') {
			j++;
		}

		while (!done && i < len1 && j < len2) {
			c1 = s1[i];
			c2 = s2[j];
			v1 = mapChar(c1, length);
			v2 = mapChar(c2, length);
			done = v1 != v2;
			i++;
			j++;
			// Ignorable chars are skipped after each step too, so "a-b" and "ab" compare equal
			// under the same map.
			while (i < len1 && mapChar(s1[i], length) == '\0') {
				i++;
			}
			while (j < len2 && mapChar(s2[j], length) == '\0') {
				j++;
			}
		}

		int result = 0;
		if (done) { // i.e., a differing character was found
			// A char inside the map sorts before one outside it, whatever their mapped values;
			// only when both sides are in or both are out are the mapped values compared.
			if (c1 < length && c2 >= length) {
				result = -1;
			} else if (c1 >= length && c2 < length) {
				result = 1;
			} else if (v1 < v2) {
				result = -1;
			} else {
				result = 1;
			}
		} else {
			// Here every compared char matched, so the string with unread non-ignorable chars left
			// sorts after the other.
			boolean end1 = (i >= len1);
			boolean end2 = (j >= len2);
			if (end1 && end2) {
				result = 0;
			} else if (end1) {
				result = -1;
			} else if (end2) {
				result = 1;
			} else {
				result = 0;
				Logger2.log(Logger2.LEVEL_ERROR,
						"Must be impossible");
			}
		}
		return result;
	}

	// ------------------------------------------------------------------
	// Compares two Unicode strings, collated when a char map is present
	// ------------------------------------------------------------------

	final int compare(char[] s1, char[] s2) {
		// Raw order is used for single-byte tables whose char map was absent or rejected by
		// verifyHeader.
		if (!unicodeEncoding && charMapOffset == 0) { // i.e., no char map
			return compareRaw(s1, s2);
		}
		int rc = compareCollated(s1, s2);
		// With metric27 set, collation ties are broken by raw order: "a-b" against "ab" gives −1,
		// because '-' (0x2D) < 'b'.
		if (rc == 0 && metric27 != 0) { // tie-breaker
			rc = compareRaw(s1, s2);
		}
		return rc;
	}

	// ------------------------------------------------------------------
	// Compares two Unicode strings raw code point by raw code point
	// ------------------------------------------------------------------

	private final int compareRaw(char[] s1, char[] s2) {
		final int len1 = s1.length;
		final int len2 = s2.length;
		int i = 0;
		// Sorts by char code, with a proper prefix first: "ab" vs "abc" gives −1, and "b" vs "abc"
		// gives 1.
		while (i < len1 && i < len2) {
			if (s1[i] != s2[i]) {
				break;
			} else {
				i++;
			}
		}
		if (i >= len1 && i >= len2) {
			return 0;
		} else if (i >= len1) {
			return -1;
		} else if (i >= len2) {
			return 1;
		} else if (s1[i] < s2[i]) {
			return -1;
		} else {
			return 1;
		}
	}

	public int lastMappedIndex(char[] chars) {
		if (charMap == null)
			loadCharMap();
		int count = 0;

		// Returns the length up to and including the last char with a nonzero mapping; "ab--" with
		// '-' mapped to 0 gives 2, and an all-ignorable array gives 0.
		for (int i = 0; i < chars.length; i++) {
			int value = 0;
			char c = chars[i];
			if (charMap == null || c >= charMap.length) {
				if (CharProps.isFoldable(c)) {
					value = CharProps.fold(c);
				} else {
					value = c;
				}
			} else {
				value = charMap[c];
			}

			if (value != '\0') {
				count = i + 1;
			}
		}

		return count;
	}

	public char[] decodeChars(byte[] bytes, int offset, int length) {
		if (decodeTable == null)
			loadDecodeTable();

		char[] dest;
		
		// Ligature tables get each byte widened to a char, with no ligature expansion and no table
		// lookup.
		if (ligatureCount > 0) {
			dest = new char[length];
			for (int i = 0; i < length; i++) {
				dest[i] = (char) (bytes[i + offset] & 0xff);
			}
		} else if (unicodeEncoding) {
			if (charMapFlag != 0) {
				dest = new char[length];
				for (int i = 0; i < length; i++) {
					int b = bytes[i + offset] & 0xff;
					// In unicode mode with a nonzero flag, each byte is mapped through the decode
					// table when it is in range, and kept as is otherwise.
					dest[i] = (decodeTable != null && b < decodeTable.length) ? decodeTable[b] : (char) b;
				}
			} else {
				String s = CharProps.decodeUnicode(bytes, offset, length);
				
				dest = s.toCharArray();
				// Only the first length/2 chars are remapped, which matches two bytes per decoded
				// char.
				for (int i = 0; i < length / 2; i++) {
					if (decodeTable != null && dest[i] < decodeTable.length)
						dest[i] = decodeTable[dest[i]];
				}
			}
		} else { // single-byte, natural order
			dest = new char[length];
			for (int i = 0; i < length; i++) {
				dest[i] = (char) (bytes[i + offset] & 0xff);
			}
		}
		
		return dest;
	}
}

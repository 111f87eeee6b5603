/*
 * Looks up words in a sorted, record-based dictionary index and, when an inflection sub-index is
 * attached, also finds entries whose base form can be rebuilt from the query by prefix and ending
 * rules. The header record gives the entry count of each index record and a record-level binary
 * search. Entries are addressed by a Position of (record line starting at 1, column within that
 * record), and shiftCursor walks across record boundaries using those counts. Only one index
 * record is held at a time in currentIndex, so every method that calls seekEntry or selectRecord
 * changes that shared state. search is the entry point: it collects the exact matches into a
 * Vector of Cursor objects, then runs one of two inflection searches picked from the tags found in
 * the sub-index opened by openSubIndex.
 */
package com.g.a.b.b.index;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;
import com.g.a.mobi.RecordSource;
import com.norronex.parser.CharProps;
import com.g.a.codec.ArraySorter;

import java.io.EOFException;
import java.util.Vector;

/**
 * Holds one index: its verified header, a one-record cache of the current index table, a
 * one-record cache for suffix data, and an optional sub-index used for inflections.
 */
public class WordIndex {
    private static final int MAX_DEPTH = 2;
    private static final int MAX_CHARS = 256;

    static final int TYPE_NONE = 0;
    static final int TYPE_PREFIX = 2;
    static final int TYPE_SUFFIX = 3;

    private final int baseRecord;
    private final RecordSource source;
    /**
     * currentRecord is the line whose table is in currentIndex; -1 means nothing is loaded, so the
     * first selectRecord always reads.
     */
    private IndexTableReader currentIndex;
    private int currentRecord;
    final CollatorTable header;
    /**
     * Set only by openSubIndex and only when that index's header type is TYPE_PREFIX; while it is
     * null, inflectionType returns TYPE_NONE and both inflection searches return false.
     */
    private WordIndex subIndex;
    /**
     * Cache of the last suffix-data record read by readSuffix or readSuffixChars; bufferRecord -1
     * forces the first read.
     */
    private byte[] buffer;
    private int bufferRecord = -1;
    public String name;
    /**
     * Size of the key buffer built by applyRule, so a rule key holds at most 30 chars.
     */
    private static final int RULE_COUNT = 30;
    private static final int SEARCH_DEPTH = 2;
    private static final int MAX_SUFFIX = 3;
    private static final int ENCODING_FLAG = 1;
    /**
     * Marker code 4 used in the head of a rule string (see applyPattern).
     */
    private static final int WORD_LIMIT = 4;
    /**
     * Codes LOOKUP_LIMIT to RECORD_LIMIT (10 to 19) in a rule mean "copy (code - 10) chars of the
     * word unchanged"; applyRule and encodeSuffix also use them as key markers.
     */
    private static final int LOOKUP_LIMIT = 10;
    private static final int RECORD_LIMIT = 19;

    /**
     * Reads and checks the header record at baseRecord; a header that fails verifyHeader raises
     * TableFormatException, so a constructed instance always has a verified header.
     */
    public WordIndex(RecordSource source, int baseRecord)
            throws TableFormatException {
        this.source = source;
        byte[] data = this.source.readRecord(baseRecord);
        this.baseRecord = baseRecord;
        this.header = new CollatorTable(data);
        if (!header.verifyHeader()) {
            throw new TableFormatException("error init master");
        } else {
            this.currentRecord = -1;
            this.currentIndex = null;
            this.subIndex = null;
            this.name = header.name;
        }
    }

    /**
     * Opens the index whose header is at recordIndex as the inflection sub-index. It is kept only
     * if its header type is TYPE_PREFIX; any other type or a format error leaves subIndex null and
     * returns false. A negative recordIndex returns false and leaves an earlier sub-index in
     * place.
     */
    public boolean openSubIndex(int recordIndex) {
        boolean retVal = false;
        if (recordIndex >= 0) {
            try {
                subIndex = new WordIndex(this.source, recordIndex);
                if (subIndex.header.type == TYPE_PREFIX) {
                    retVal = true;
                } else {
                    Logger2.log(Logger2.LEVEL_ERROR, "not good");
                    subIndex = null;
                    retVal = false;
                }
            } catch (TableFormatException e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "not good", e);
                subIndex = null;
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Makes pos.line the current record and rejects a column at or past its entry count, so
     * afterwards currentIndex can be read at pos.column.
     */
    private void seekEntry(Position pos) throws TableFormatException {
        selectRecord(pos.line);
        if (pos.column >= currentIndex.getEntryCount()) {
            throw new TableFormatException(
                    "bad entry requested in the record index");
        } else
            return;
    }

    /**
     * Loads the index table for a record line only when it differs from the cached one. A missing
     * record or a table that fails verifyHeader throws TableFormatException.
     */
    private void selectRecord(int record) throws TableFormatException {
        if (record != currentRecord) {
            currentRecord = record;
            byte[] data = source.readRecord(baseRecord + currentRecord);
            if (data != null) {
                currentIndex = new IndexTableReader(data);
                boolean result = currentIndex.verifyHeader();
                if (!result) {
                    throw new TableFormatException(
                            "index init exception");
                }
            } else {
                throw new TableFormatException("bad record index");
            }
        }
    }

    public boolean shiftCursor(Position pos, int offset) {
        int record = pos.line;
        int index = pos.column + offset;
        Logger2.logIf(Logger2.LEVEL_ERROR, record <= 0, "error");
        if (index < 0) {
            int col = record - 1 - 1;
            while (col >= 0) {
                Logger2.log(Logger2.LEVEL_TODO, "verify this part");
                try {
                    index += header.readShortAt(col);
                } catch (EOFException e) {
                    Logger2.log(Logger2.LEVEL_ERROR, "");
                    return false;
                }
                if (index >= 0) {
                    record--;
                    pos.set(record, index);
                    return true;
                } else {
                    record--;
                    col--;
                }
            }
        } else {
            // col is the header slot of pos.line itself; running past the last slot returns false.
            int col = record - 1;
            while (col < header.getEntryCount()) {
                try {
                    int size = header.readShortAt(col);
                    if (index >= size) {
                        index -= size;
                        col++;
                        record++;
                    } else {
                        pos.set(record, index);
                        return true;
                    }
                } catch (EOFException e) {
                    Logger2.log(Logger2.LEVEL_ERROR, "");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Works on a copy, so pos never moves; the result only says whether pos (with its column
     * normalised across records) names an existing entry.
     */
    public boolean findFirst(Position pos)
            throws TableFormatException {
        Position tempos = pos.copy();
        return shiftCursor(tempos, 0);
    }

    /**
     * Reports whether a next entry exists without moving pos.
     */
    public boolean findNext(Position pos) {
        Position tempos = pos.copy();
        return shiftCursor(tempos, 1);
    }

    /**
     * Reports whether a previous entry exists without moving pos.
     */
    public boolean findPrevious(Position pos) {
        Position tmpos = pos.copy();
        return shiftCursor(tmpos, -1);
    }

    /**
     * Moves pos in place by one entry; false leaves pos unchanged.
     */
    public boolean advance(Position pos) {
        return shiftCursor(pos, 1);
    }

    public boolean retreat(Position pos) {
        return shiftCursor(pos, -1);
    }

    /**
     * Converts the query into the header's key form before searching: header.toChars when the
     * index is Unicode-encoded, header.encodeChars when it has ligatures, plain chars otherwise.
     * The flags go to locateChars unchanged.
     */
    public boolean locate(String matchingString,
            Position result, boolean isCompleteUnit,
            boolean paddingAllowed)
            throws TableFormatException {
        char[] searched = null;
        if (header.unicodeEncoding) {
            searched = header.toChars(matchingString);
        } else if (header.ligatureCount > 0) {
            searched = header.encodeChars(matchingString);
        } else {
            searched = matchingString.toCharArray();
        }
        return locateChars(searched, result, isCompleteUnit, paddingAllowed);
    }

    /**
     * Two-level binary search: the header picks the record, that record's table picks the column.
     * pos is always set, even with no match, so it marks where chars would sort. With a match and
     * notSequence false, the walk moves to the first equal entry when searchPhonetic is true
     * (backward steps) or to the last one otherwise; every caller here passes (false, true), so
     * pos ends on the first of a run of equal entries.
     */
    private boolean locateChars(char[] chars, Position pos,
            boolean notSequence, boolean searchPhonetic)
            throws TableFormatException {
        boolean found 		= false;
        
        try {
            int line = header.binarySearch(chars, header);
            
            // A record index past the last record is clamped, so a key that sorts after everything
            // still lands in the last record.
            if (line >= header.entryCount) {
                line = header.entryCount - 1;
            }
            selectRecord(line + 1);
            int col = currentIndex.binarySearch(chars, header);
            pos.set(line + 1, col);
            // A col equal to entryCount means the key sorts after every entry of the record, so
            // found stays false.
            if (col < currentIndex.entryCount) {
                int comp = currentIndex.compareAt(chars, col, header);
                found = comp == 0;
            } else {
                found = false;
            }
        } catch (EOFException e) {
            throw new TableFormatException(
                    "An error occur during the search");
        }
        
        if (found && !notSequence) {
            boolean bad = false;
            // checkEntry moves its argument even when the neighbour differs, so the walk uses a
            // copy and copies it back only after a confirmed equal neighbour.
            Position tempPos = pos.copy();

            // This walks over neighbouring entries with the same text. An EOFException here ends
            // the walk.
            while (!bad) {
                try {
                	bad = !checkEntry(tempPos, !searchPhonetic);
                } catch (EOFException e) {
                	Logger2.logException(Logger2.LEVEL_ERROR, "must not be", e);
                	bad = true;
                }
                if (!bad) {
                    pos.setFrom(tempPos);
                }
            }
        }
        return found;
    }
    
    /**
     * Fills tempSearchResults with Cursor objects: exact matches of word get type 2, results
     * reached through inflection get type 3. Errors inside the collection steps are logged and
     * dropped, so the return value only tells whether the exact lookup or an inflection search
     * found something. Inflection search runs only when isFullVersion is true and a sub-index is
     * open.
     */
    public boolean search(String word, Vector tempSearchResults,
            boolean isFullVersion) throws TableFormatException {
        Position startPosition = new Position();
        boolean found = false;
    	PatternTableReader patternTable = new PatternTableReader(this);
        
        if (locate(word, startPosition, false, true)) {
            found = true;
            
            try {
            	collectAll(startPosition, 2, tempSearchResults, patternTable);
            } catch (TableFormatException e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "", e);
            } catch (EOFException e) {
            	Logger2.logException(Logger2.LEVEL_ERROR, "", e);
            }
        }
        if (isFullVersion)
        	switch (inflectionType()) {
        		case TYPE_NONE:
        			break;
        		// Type 1 (sub-index has tag 11 or 7) uses ending replacement; TYPE_PREFIX (only
        		// tag 27) tries the rule keys of inflectionSearch.
        		case 1:
        			try {
        				found |= searchInflected(word, tempSearchResults, patternTable);
        			} catch (TableFormatException e) {
        				Logger2.logException(Logger2.LEVEL_ERROR, "", e);
        			} catch (EOFException e) {
        				Logger2.logException(Logger2.LEVEL_ERROR, "", e);
        			}
        			break;
        		case TYPE_PREFIX:
        			try {
        				found |= inflectionSearch(word, tempSearchResults, patternTable);
        			} catch (TableFormatException e) {
        				Logger2.logException(Logger2.LEVEL_ERROR, "", e);
        			} catch (EOFException e) {
        				Logger2.logException(Logger2.LEVEL_ERROR, "", e);
        			}
        			break;
        		default:
        			Logger2.log(Logger2.LEVEL_ERROR, "not allowed or not supported");
        	}
        return found;
    }

    /**
     * Stores the entry at pos and every following entry with equal text, each as a Cursor of type
     * max; pos itself is not moved. The end of the index or a read error just ends the run.
     */
    private void collectAll(Position pos, int max, Vector results,
            PatternTableReader patternTable) throws TableFormatException, EOFException {
        ConstantTable.getInstance();
        boolean hasMore = true;
        Position pos2 = pos.copy();

        while (hasMore) {
            storeResult(pos2, results, patternTable, -1, max, false);
            try {
                hasMore = checkEntry(pos2, true);
            } catch (EOFException e) {
                Logger2.logException(Logger2.LEVEL_WARN, "EOFException StoreAllEqual", e);
                hasMore = false;
            } catch (TableFormatException e) {
                Logger2.logException(Logger2.LEVEL_WARN, "IndexException StoreAllEqual", e);
                hasMore = false;
            }
        }
    }

    /**
     * Probes the sub-index's pattern table for tags 27, 11 and 7, each from a new Position. Tags
     * 11 or 7 win over 27 when both are present; with no sub-index or none of the tags the result
     * is TYPE_NONE.
     */
    private int inflectionType() {
        if (subIndex == null) {
            return TYPE_NONE;
        }
        PatternTableReader patternTable = new PatternTableReader(subIndex);
        ConstantTable.getInstance();
        Position suffix = new Position();
        boolean isSuffix = patternTable.seekTag(suffix, (byte) 27);
        Position pos2 = new Position();
        boolean isVmin = patternTable.seekTag(pos2, (byte) 11);
        Position pos3 = new Position();
        boolean isUmin = patternTable.seekTag(pos3, (byte) 7);

        if (isVmin | isUmin) {
            return 1;
        } else if (isSuffix) {
            return TYPE_PREFIX;
        } else {
            Logger2.log(Logger2.LEVEL_WARN, "strange but ok...");
            return TYPE_NONE;
        }
    }

    /**
     * Ending replacement: for each split of the first stem chars of word, looks up the ending in
     * the sub-index, reads the replacement endings listed under tag 7 and then tag 11 at that
     * entry, and looks up head + replacement in this index. Matches are stored as type 3 unless
     * their entry carries tag 25. If stem is 7 for "walking", the passes try endings "lking",
     * "king", down to "g" and the empty ending, with heads "wa" up to "walking".
     */
    private boolean searchInflected(String word, Vector searchResults,
            PatternTableReader patternTable) throws TableFormatException, EOFException {
        boolean found = false;
        boolean done = false;
        Position pos = new Position();
        int[] values = new int[]{};

        if (subIndex == null) {
            return false;
        }
        int stem = header.lastMappedIndex(word.toCharArray());
        // A stem of 2 chars or fewer gets no ending search; a longer one is capped at MAX_CHARS.
        if (stem <= 2) {
        	return false;
        }
        if (stem > MAX_CHARS) {
            stem = MAX_CHARS;
        }

        // down is the ending length; the first pass keeps two chars in the head.
        int down = stem - 2;
        PatternTableReader patterns = new PatternTableReader(subIndex);
        PatternTableReader table = new PatternTableReader(subIndex);
        ConstantTable.getInstance();
        
        while (!done) {
            char[] buffer = new char[down];
            System.arraycopy(
                word.toCharArray(), stem - down, 
                buffer,  0, down
            );
            boolean isLocated = false;
            try {
                isLocated = subIndex.locateChars(buffer, pos, false, true);
            } catch (TableFormatException e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "must not be", e);
            }
            if (isLocated) {
                Position pTemp = pos.copy();
                table.seekTag(pTemp, (byte) 24);
                int tag = 7;
                boolean isLoop = true;
                while (isLoop) {
                    // b is true when no values are left for the current tag; seekTag restarts the
                    // tag's value list at the matched sub-index entry.
                    boolean b = !patterns.seekTag(pos.copy(), (byte) tag);
                    if (!b) {
                        values = patterns.readValues(true);
                        b = (values == null);
                    }
                    boolean sizeMatches = false;
                    if ((tag == 519 && values.length != 2)
                            || (tag == 779 && values.length != 3)) {
                        sizeMatches = !b;
                    }
                    Logger2.logIf(Logger2.LEVEL_ERROR, sizeMatches, "");
					while (!b) {
                        // Each value array gives a suffix-data location in values[1] and a byte
                        // length in values[0]; readSuffix returns null for an out-of-range
                        // location, and that array is skipped.
                        char[] suffixChars = values.length >= 2
                                ? subIndex.readSuffix(values[1], values[0])
                                : null;
                        if (suffixChars != null) {
                            // The candidate is the first stem - down chars of word followed by the
                            // replacement ending.
                            char[] chartemp = new char[stem - down + suffixChars.length];
                            System.arraycopy(
                                word.toCharArray(), 0, chartemp, 
                                0, stem - down
                            );
                            System.arraycopy(
                                suffixChars, 0, chartemp,
                                stem - down, suffixChars.length
                            );
                            Position pDebut = new Position();
                            boolean continueTest = locate(new String(chartemp), pDebut,
                                    false, true);
                            
                            while (continueTest) {
                                // bControl true drops entries carrying tag 25; positions already
                                // in the results are dropped too.
                                if (storeResult(pDebut, searchResults, patternTable,
                                        tag, MAX_SUFFIX, true)) {
                                    found = true;
                                }
                                try {
                                    continueTest = checkEntry(pDebut, true);
                                } catch (EOFException e) {
                                    continueTest = false;
                                }
                            }
                        }
                        values = patterns.readValues(true);
                        b = (values == null);
                    }
                    
                    // Tag 7 values are handled first, then tag 11, then the pass ends.
                    if (tag == 7) {
                        tag = 11;
                    } else {
                        isLoop = false;
                    }
                }
            }
            // done is tested before down is decremented, so the empty ending (down = 0) still gets
            // its pass.
            done = down == 0;
            down--;
        }
        return found;
    }

    /**
     * Writes source[0..count) into dest[destStart..destStart+count) in reverse order, reading
     * source from index 0. Example: source "abc", destStart 1, count 3 gives dest[1..3] = "cba".
     */
    private void copyReversed(char source[],
            int srcStart,
            char dest[],
            int destStart,
            int count) {
    	for (int i = 0; i < count; i++) {
    		dest[destStart + count - i - 1] = source[i];
    	}
    }

    /**
     * Builds a rule key of (10 + mask), 2, then the first word_len - mask chars of word reversed,
     * capped to fit out_len. Example: mask 3, word "abcdefg", out_len 30 gives 13, 2, 'd', 'c',
     * 'b', 'a' with length 6. When the word has no more than mask chars, state.found is set and
     * applyRule skips the search. step 2 keeps the two marker chars as the shortest key.
     */
    private void encodeSuffix(SearchState state, int mask,
            char[] out, int out_len, char[] word, int word_len) {
        int contentLength = 2;
        int step = 2;
        
        out[0] = (char)(LOOKUP_LIMIT + mask);
        out[1] = 2;
        if (word_len > mask) {
            if (word_len - mask < out_len - 2) {
                contentLength = 2 + word_len - mask;
            } else {
                contentLength = out_len;
            }
            copyReversed(word, 0, out, 2, contentLength - 2);
        } else {
            state.found = true;
        }
        state.length = contentLength;
        state.step = step;
    }

    // marker codes used inside the inflection rules
    private final boolean isControlCode(char c) {
        return (c==4) ||
               (c==3) ||
               (c==1) ||
               (c==2) ||
               (c >= LOOKUP_LIMIT && c <= RECORD_LIMIT);
    }

    /**
     * Builds the sub-index key for rule k (0 to 22) from the prefix and marker codes, then scans
     * sub-index entries that start with that key, dropping one char from the key per round until
     * its length reaches step. Each matching entry goes to collectMatch. For rule 0 with prefix
     * "abc" the key is 2, 'c', 'b', 'a' and rounds use lengths 4, 3 and 2. Rules with one marker
     * char run one round of length 1; rules 14 to 22 run one round with their two-char key.
     */
    private boolean applyRule(int k, char[] prefix, Position pos2,
            Vector finalResults, PatternTableReader pT,
            PatternTableReader pTabChild) throws TableFormatException, EOFException {
        int word_len = prefix.length;
        boolean found = false;
        char searched[] = new char[RULE_COUNT];
        SearchState table[] = {this.new SearchState()};

        table[0].found = false;
        table[0].step = 1;
        

        switch (k) {
	        case 0:
                searched[0] = 2;
                
                if (word_len < RULE_COUNT - 1) {
                    table[0].length = 1 + word_len;
                } else {
                    table[0].length = RULE_COUNT;
                }
                copyReversed(prefix, 0, searched, 1, table[0].length - 1);
	            break;
	        case 1:
	            // one character only
	            searched[0] = 3;
	            table[0].length = 1;
	            break;
	        case 2:
	            searched[0] = 1;
	
	            if (word_len < RULE_COUNT - 1) {
	                table[0].length = 1 + word_len;
	            } else {
	                table[0].length = RULE_COUNT;
	            }
	            System.arraycopy(
	                prefix, 0, searched, 1,
	                table[0].length - 1
	            );
	            break;
	        case 3:
	            // one character only
	            searched[0] = 4;
	            table[0].length = 1;
	            break;
	        case 4:
	            // one character only
	            searched[0] = 10;
	            table[0].length = 1;
	            break;
	        case 5:
	            encodeSuffix(table[0], 1, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 6:
	            encodeSuffix(table[0], 2, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 7:
	            encodeSuffix(table[0], 3, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 8:
	            encodeSuffix(table[0], 4, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 9:
	            encodeSuffix(table[0], 5, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 10:
	            encodeSuffix(table[0], 6, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 11:
	            encodeSuffix(table[0], 7, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 12:
	            encodeSuffix(table[0], 8, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 13:
	            encodeSuffix(table[0], 9, searched, RULE_COUNT,
	                prefix, word_len);
	            break;
	        case 14:
	        	searched[0] = 11;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 15:
	        	searched[0] = 12;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 16:
	        	searched[0] = 13;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 17:
	        	searched[0] = 14;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 18:
	        	searched[0] = 15;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 19:
	        	searched[0] = 16;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 20:
	        	searched[0] = 17;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 21:
	        	searched[0] = 18;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
	        case 22:
	        	searched[0] = 19;
	            searched[1] = 3;
	            table[0].length = 2;
	            table[0].step = 2;
	            break;
        }
        if (!table[0].found) {
            do {
            	char copied[] = new char[table[0].length];

                System.arraycopy(searched, 0, copied, 0, table[0].length);
                // The return value is not needed: pos2 is left on the first match or where the key
                // would sort, and the loop checks each entry itself.
                subIndex.locateChars(copied, pos2, false, true);
                // findFirst only checks that pos2 is a valid entry; advance then moves it forward.
                for (boolean b = subIndex.findFirst(pos2); b;
                        b = subIndex.advance(pos2)) {
                	char[] debut = ArraySorter.toChars(subIndex.getBytes(pos2));
                	int maxTest = debut.length;
                	
                	// When the key is longer than step, an entry that goes on with an ordinary
                	// (non-control) char after the key is a longer word, not a rule entry for this
                	// key, and ends the scan.
                	if (table[0].length > table[0].step
                			&& table[0].length < maxTest
                			&& !isControlCode(debut[table[0].length])) {
                		break;
                	}
                	// An entry shorter than the key is compared only over its own length; the
                	// first entry whose head differs from the key ends the scan.
                	if (table[0].length < maxTest) {
                		maxTest = table[0].length;
                	}
                	char[] head = new char[maxTest];
                	System.arraycopy(debut, 0, head, 0, maxTest);
                	if (header.compare(head, copied) != 0) {
                		break;
                	}
                	if (collectMatch(prefix, finalResults, pos2, pTabChild, pT)) {
                		found = true;
                	}
                }
                table[0].length--;
            } while (table[0].length > table[0].step);
        }
        return found;
    }

    /**
     * Reverses in place; the middle char of an odd-length array stays where it is.
     */
    private void reverse(char[] result) {
        for (int k = 0; k < result.length / 2; k++) {
            char tmp = result[result.length - k - 1];
            result[result.length - k - 1] = result[k];
            result[k] = tmp;
        }
    }

    /**
     * Rewrites reference by a rule string. The head, up to the first code 2, 3 or 10 to 19, holds
     * markers 1 and 4: chars after one count as ruleCount (removed from the front of reference),
     * chars after the other as wordCount (added at the front), as chosen by revert. The tail is
     * matched against reference from its end: with revert false, code 2 starts chars that must
     * match (when bCheckRule) and are dropped, code 3 starts chars that are emitted; revert true
     * swaps them. The result is built backwards, then reversed; null means a check failed.
     */
    private char[] applyPattern(boolean revert,
        char[] reference, char[] rules, boolean bCheckRule) {
        int sourceLen = reference.length;
        int ruleLen = rules.length;
        boolean isRule = false;
        int ruleCount = 0;
        int wordCount = 0;
        int res = 1;
        int target = ruleLen;

        if (reference == null)
            return null;
        else if (rules == null) {
            char[] result = new char[reference.length];

        	System.arraycopy(
                reference, 0, result, 0, reference.length);
            return result;
        }
        
        // the head of the rule ends at the first control or suffix-reference code
        for (int i = 0; i < ruleLen; i++) {
            if (!(rules[i] == 2 || rules[i] == 3
            || (rules[i] >= LOOKUP_LIMIT && rules[i] <= RECORD_LIMIT))) {
	            if (rules[i] == WORD_LIMIT) {
	                isRule = revert;
	            } else if (rules[i] == 1) {
	                isRule = !revert;
	            } else if (isRule)
	                ruleCount++;
	            else if (!isRule) {
	                wordCount++;
	            }
            } else {
                target = i;
                break;
            }
        }

        StringBuffer result = new StringBuffer();
        int sourceCount = 0;
        isRule = false;

        // Example with revert false and bCheckRule: rules 2, 's', 'e', 'i', 3, 'y' on "flies"
        // checks 's', 'e', 'i' against the last three chars, emits 'y', then copies 'l', 'f'; the
        // reversed buffer is "fly".
        for (int l = target; l < ruleLen; l++) {
            if (rules[l] == 3) {
                isRule = !revert;
                continue;
            }
            if (rules[l] == 2) {
                isRule = revert;
                continue;
            }
            if (rules[l] >= LOOKUP_LIMIT && rules[l] <= RECORD_LIMIT) {
                int ruleSpan = rules[l] - LOOKUP_LIMIT;
                for (int m = 0; m < ruleSpan; m++) {
                    if (sourceLen > sourceCount) {
                        result.append(reference[sourceLen - sourceCount - 1]);
                        sourceCount++;
                    }
                }
            } else {
                if (isRule)
                    result.append(rules[l]);
                else if (bCheckRule) {
                    if (sourceCount < sourceLen) {
                        if (reference[sourceLen - sourceCount - 1] != rules[l])
                            res = 0;
                    } else {
                        res = 0;
                    }
                    sourceCount++;
                } else
                    sourceCount++;
            }
        }
        if (res == 0) {
            return null;
        }
        // Copies the untouched middle of reference; its first ruleCount chars are left out.
        while (sourceCount + ruleCount < sourceLen) {
            result.append(reference[sourceLen - sourceCount - 1]);
            sourceCount++;
        }

        boolean isComplete = false;
        int m = 0;
        while (m < target && !isComplete) {
            if (rules[m] == 1)
                isComplete = revert;
            else if (rules[m] == WORD_LIMIT)
                isComplete = !revert;
            m++;
        }
        // m is just past the marker that set isComplete; rules[m..m+wordCount-1] are appended
        // last-first, so after the final reverse they stand in order at the front.
        if (isComplete) {
            for (int n = 0; n < wordCount; n++)
                result.append(rules[wordCount + m - n - 1]);
        }
        if (bCheckRule) {
            boolean suffixFlag = false;

            m = 0;
            while (m < target
                    && !suffixFlag) {
                if (rules[m] == 1)
                    suffixFlag = !revert;
                else if (rules[m] == 4)
                    suffixFlag = revert;
                m++;
            }
            // Requires reference to start with the ruleCount chars that follow the marker in the
            // head.
            if (suffixFlag) {
                for (int n = 0; n < ruleCount; n++)
                    if ((sourceLen <= n)
                          || (reference[n] != rules[m + n])) {
                        res = 0;
                    }
            }
            if (res == 0) {
                return null;
            }
        }
        char[] buffer = result.toString().toCharArray();
        
        reverse(buffer);
        return buffer;
    }

    /**
     * revert true with no checks on reference.
     */
    private char[] applyForward(char[] reference, char[] rules) {
        return applyPattern(true, reference, rules, false);
    }

    /**
     * revert false with checks; collectMatch uses it to turn the query prefix and a sub-index rule
     * entry into a candidate base form.
     */
    private char[] applyBackward(char[] reference, char[] rules) {
        return applyPattern(false, reference, rules, true);
    }

    /**
     * For a sub-index entry at noPrefix that carries tag 27, rebuilds a candidate from pPrefix
     * with applyBackward, decodes it to a String as UTF-8 (code page 65001) or code page 1252
     * following the header, and looks it up here. From the first equal entry on, it looks for one
     * whose tag-42 values share a first value with the rule entry's tag-27 values; the first such
     * entry is stored as a type-3 result.
     */
    private boolean collectMatch(char pPrefix[], Vector tempSearchResult, 
    		Position noPrefix, PatternTableReader prefPattern, PatternTableReader suffPattern) throws TableFormatException, EOFException {
        boolean found 		= false;
    	Position tempPos 	= new Position();
        ConstantTable.getInstance();
        boolean b 	= false;
        int len 	= pPrefix.length;
        Position pos = noPrefix.copy();
        
        b = prefPattern.seekTag(pos, (byte) 27);
        if (b) {
        	char data[];
            data = applyBackward(
                pPrefix, ArraySorter.toChars(subIndex.getBytes(noPrefix)));
            if ((data != null) && (data.length > 0)) {
            	String noPrefix2 = "";
                byte[] bytes = ArraySorter.toBytes(data);
            	
                if (header.unicodeEncoding) {
                    noPrefix2 = CharProps.decodeString(bytes, 0, bytes.length, 65001);
                } else {
                    noPrefix2 = CharProps.decodeString(bytes, 0, bytes.length, 1252);
                }
                found = locate(noPrefix2, tempPos, false, true);
            }
        }

        if (found) {
        	b = false;
            do {
            	Position tPrefixCount = tempPos.copy();
			            	
            	if (suffPattern.seekTag(tPrefixCount, (byte) 42)) {
            		int values[];
            		
            		while (!b) {
                		values = suffPattern.readValues(true);
                		if (values == null) {
                			break;
                		}
                		// For each tag-42 value, tag-27 values are read until one equals it or one
                		// exceeds it; prefPattern is then rewound to tag 27 for the next tag-42
                		// value.
                		int prefixCount = values[0];
                		boolean continueSearch;
                		
                		 do {
                             values = prefPattern.readValues(true);
                             if (values == null) {
                            	 break;
                             }
                             int prefixCount2 = values[0];
                             
                             if (prefixCount == prefixCount2) {
                            	 b = true;
                             }
                             continueSearch = (prefixCount2 <= prefixCount);
                		} while (!b && continueSearch);

                		Position pos2 = noPrefix.copy();
                		
                		prefPattern.seekTag(pos2, (byte) 27);
            		}
            		
            	}
            } while (!b && checkEntry(tempPos, true));

            if (b) {
            	storeIfNew(tempPos, tempSearchResult, suffPattern);
            	found = true;
            } else {
            	found = false;
            }
        }
        return found;
    }

    private boolean storeIfNew(Position pos, Vector searchResults,
            				   PatternTableReader patternTable)
            throws TableFormatException, EOFException {
        return storeResult(pos, searchResults, patternTable, -1, MAX_SUFFIX, false);
    }

    /**
     * Appends a Cursor of the given type unless the same position is already in the list; with
     * bControl true, an entry carrying tag 25 is skipped as well. The Cursor takes the copy handed
     * to seekAndCheck, so nPos itself is not passed on. Returns true only when a Cursor was added.
     */
    private boolean storeResult(Position nPos, Vector tempSearchResults,
            					PatternTableReader patternTable,
            					int tag, int type, boolean bControl)
            throws TableFormatException, EOFException {
        ConstantTable.getInstance();
        Position tempPos = nPos.copy();
        boolean found = patternTable.seekAndCheck(tempPos, (byte) 25);
        boolean saveIt = true;
        Cursor s;

        if (bControl && found) {
            saveIt = false;
        } else {
            for (int j = 0; j < tempSearchResults.size(); j++) {
                s = (Cursor) tempSearchResults.elementAt(j);
                if (tempPos.isSameAs(s.position)) {
                    saveIt = false;
                }
            }
            if (saveIt) {
            	s = new Cursor(tempPos, type);
                tempSearchResults.addElement(s);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first lastMappedIndex chars of word, encodes them as UTF-8 or code page 1252
     * following the header, turns the bytes into chars and tries every rule 0 to 22 through
     * applyRule. pPrefix is shared by all rules; each locateChars call inside applyRule sets it
     * again.
     */
    private boolean inflectionSearch(
        String word, Vector finalResults,
        PatternTableReader pT) throws TableFormatException, EOFException {
        Position pPrefix = new Position();
        boolean found = false;

        if (subIndex == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "inflection index not loaded");
            return false;
        }
        char[] prefix = word.toCharArray();
        int len = header.lastMappedIndex(prefix);
        PatternTableReader pTabChild = new PatternTableReader(subIndex);
        char[] searchPrefix;
        
        if (header.unicodeEncoding) {
            searchPrefix = ArraySorter.toChars(CharProps.encode(word.substring(0, len), 65001));
        } else {
            searchPrefix = ArraySorter.toChars(CharProps.encode(word.substring(0, len), 1252));
        }
        
        for (int i = 0; i < 23; i++) {
            if (applyRule(
            	i, searchPrefix, pPrefix, finalResults, pT, pTabChild)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Moves pos one entry forward or backward and returns whether the new entry has the same text
     * as the one pos was on. pos moves even when the texts differ; it stays put only when no
     * neighbour exists, which also returns false. Callers loop on it to walk a run of equal
     * entries.
     */
    private boolean checkEntry(Position pos,
            					boolean moveForward)
    		throws TableFormatException, EOFException {
    	seekEntry(pos);
    	String word = currentIndex.readString(pos.column, header);
    	char[] confirmedWord = word.toCharArray();
        if (moveForward) {
          if (!advance(pos))
            return false;
          seekEntry(pos);
          return (currentIndex.compareAt(confirmedWord, pos.column, header) == 0);
        } else {
          if (!retreat(pos))
            return false;
          seekEntry(pos);
          return (currentIndex.compareAt(confirmedWord, pos.column, header) == 0);
        }
    }

    /**
     * code holds a data-record number in its high 16 bits and a byte offset in its low 16 bits.
     * Data records follow the index records, so number rule maps to baseRecord + entryCount + 1 +
     * rule; code 0x00020010 with baseRecord 100 and 5 index records reads record 108 from byte 16.
     * Returns len bytes decoded with the header's encoding, or null when rule is not below
     * getCollationMode or the bytes would run past the record.
     */
    private char[] readSuffix(int code, int len) {
        int rule = code >>> 16;
        int base = code & 0xFFFF;

        if (rule >= header.getCollationMode())
            return null;
        int r = rule + (header.getEntryCount() + 1 + baseRecord);

        // The record is read again only when it differs from the cached one; bufferRecord is
        // updated before the read.
        if (r != bufferRecord) {
            bufferRecord = r;
            this.buffer = source.readRecord(bufferRecord);
        }
        if (this.buffer == null || len < 0 || len > this.buffer.length - base) {
        	Logger2.log(Logger2.LEVEL_ERROR, "must not be");
            return null;
        }
        byte[] buffer = new byte[len];
        for (int j = 0; j < len; j++) {
            buffer[j] = this.buffer[base + j];
        }
        byte[] bufferTemp = buffer;

        return CharProps.decodeString(bufferTemp, 0, bufferTemp.length, header.encoding).toCharArray();
    }

    /**
     * Same addressing as readSuffix, but the byte length is a variable-length integer stored at
     * the offset and the text follows it. Returns null when rule is out of range or the length
     * runs past the record.
     */
    char[] readSuffixChars(int code) throws EOFException {
        char[] buffer = null;
        int rule = code >>> 16;
        int base = code & 0xFFFF;

        if (rule >= header.getCollationMode()) {
            return null;
        }
        int r = rule + (header.getEntryCount() + 1 + baseRecord);

        if (r != bufferRecord) {
            bufferRecord = r;
            this.buffer = source.readRecord(bufferRecord);
        }

        ByteReader reader = new ByteReader(this.buffer, true);

        reader.setPosition(base);
        int len = reader.readVarInt();
        int start = reader.getPosition();
        if (len < 0 || len > this.buffer.length - start) {
        	Logger2.log(Logger2.LEVEL_ERROR, "must not be");
        } else {
            buffer = reader.readEncodedString(start, len, header.encoding).toCharArray();
        }
        return buffer;
    }

    /**
     * Returns the table for a record line without touching the cache: the cached currentIndex when
     * lineIndex is currentRecord, otherwise a freshly read and verified table.
     */
    IndexTableReader loadIndex(int lineIndex)
            throws TableFormatException {
        if (lineIndex == currentRecord) {
            return currentIndex;
        } else {
            byte[] tree = this.source.readRecord(baseRecord + lineIndex);

            if (tree != null) {
            	IndexTableReader tempi = new IndexTableReader(tree);

                boolean res = tempi.verifyHeader();
                
                if (!res) {
                    throw new TableFormatException("index init exception");
                }
                return tempi;
            } else {
                throw new TableFormatException("bad record index");
            }
        }
    }

    /**
     * Loads pos's record into the shared cache; a bad record or column throws, while a read past
     * the entry data is logged and gives null.
     */
    public String getString(Position pos)
    		throws TableFormatException {
        seekEntry(pos);
        try {
            return currentIndex.readString(pos.column, header);
        } catch (EOFException e) {
        	Logger2.log(Logger2.LEVEL_ERROR, "error");
            return null;
        }
    }

    /**
     * Same cache and error handling as getString, returning the entry's raw bytes.
     */
    public byte[] getBytes(Position pos)
    		throws TableFormatException {
        seekEntry(pos);
        try {
            return currentIndex.readBytes(pos.column, header);
        } catch (EOFException e) {
        	Logger2.log(Logger2.LEVEL_ERROR, "error");
            return null;
        }
    }

    /**
     * Moves a freshly constructed Position by delta entries and returns it, or null when the move
     * fails.
     */
    public Position cursorAt(int delta) {
        Position pos = new Position();
        boolean bPositionned = shiftCursor(pos, delta);

        if (!bPositionned) {
            pos = null;
        }
        return pos;
    }

    /**
     * Turns (line, column) into one running entry number by adding the entry counts of all earlier
     * records; with counts [5, 3], (2, 1) gives 5 + 1 = 6 and (1, 4) gives 4. Returns -1 for a
     * line below 1 or when a count cannot be read.
     */
    public int computeLink(Position pos) {
    	int col = pos.column;
        int line = 1;
        
        if (pos.line <= 0) {
        	Logger2.log(Logger2.LEVEL_ERROR, "error the state is incorrect for makeXlink method");
            return -1;
        }
        try {
            while (line < pos.line) {
                col += header.readShortAt(line - 1);
                line++;
            }
        } catch (EOFException e) {
        	Logger2.log(Logger2.LEVEL_ERROR, "EOFException when trying to execute makeXlink method");
            return -1;
        }
        return col;
    }

    public int getOffset() {
        return this.baseRecord;
    }

    /**
     * Reads any record of the shared source, not only those of this index.
     */
    byte[] readRecord(int record) {
        return this.source.readRecord(record);
    }

    /**
     * Key state for one applyRule call: length is the current key length, step the length at which
     * shortening stops, and found, set by encodeSuffix, means the word is too short and the rule
     * is skipped.
     */
    private class SearchState {
        public boolean found;
        public int length;
        public int step;
    }

}

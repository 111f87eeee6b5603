/*
 * Builds a compact map between UTF-8 byte offsets and character indexes for one decoded record, so
 * Page.seekTo can turn a byte offset into a character index without decoding again. The
 * constructor walks the bytes once and stores each character's continuation-byte count in two
 * bits; positionFor and offsetBefore then sum these a group of four characters at a time. Both
 * lookups start from the checkpoint pair when the target lies past it, and offsetBefore moves that
 * checkpoint, so one call sets the starting point of the next.
 */
package com.amazon.book.text.paging;

import com.amazon.logging2.Log2;

/** Find position of 'aChar' th character on a utf-8 stream */
public class CharOffsetIndex {

    /**
     * Counts leading continuation bytes (10xxxxxx): 82 AC 41 gives 2, an empty buffer 0.
     */
    static int skipContinuation(byte[] buffer) {
        int i;
        for (i = 0; (i < buffer.length) && ((buffer[i] & 0xC0) == 0x80); i++)
            ;
        return i;
    }

    // For each character, the number of its utf-8 continuation bytes: 2 bits per character, 4 characters per byte.
    // cachedEnd (character index) and cachedCount (byte position) remember the last checkpoint reached.
    private byte flags[];
    private int cachedEnd, cachedCount;

    CharOffsetIndex(byte[] content, int byteLength) {
        this(content, byteLength, 0);
    }

    /**
     * cacheFrom is a byte offset; the checkpoint ends at the last four-character boundary at or
     * before it. The flag array has one byte per four content bytes, enough because no character
     * is shorter than one byte.
     */
    CharOffsetIndex(byte[] content, int byteLength, int cacheFrom) {
        flags =  new byte[((content.length - 1) >> 2) + 1]; // 4 char = 1 byte
        int more, choix, currentPos, flagInc;
        choix = flagInc = 0;
        currentPos = skipContinuation(content);
        while (currentPos < byteLength) {
            more = 0;
            Log2.logIf(16, (((content[currentPos] & 0xC0) != 0xC0) && ((content[currentPos] & 0x80) == 0x80)), "Error : unsynchronized");
            // For a lead byte, shift left until the top bits read 10; the number of shifts, capped
            // at 4, is the continuation count. E2 (1110 0010) takes 2 shifts, so currentPos skips
            // 2 more bytes.
            if ((content[currentPos] & 0xC0) == 0xC0) {
                byte c = content[currentPos];
                do {
                    more++;
                    c <<= 1;
                } while (((c & 0xC0) != 0x80) && more < 4);
                Log2.logIf(16, ((((byte) (c << 1)) & 0xC0) != 0x80 && more >= 4), "strange.. more = big error");
                currentPos += more;
            }
            currentPos++;
            
            Log2.logIf(16, flagInc>=flags.length, "error !!!");
            // Character k's count lands in bits 2*(k mod 4) of flags[k / 4].
            flags[flagInc] |= (more << (choix << 1));
            
            if (++choix > 3) {
                choix = 0;
                flagInc++;
                if (cacheFrom >= currentPos) {
                    cachedEnd = flagInc << 2;
                    cachedCount = currentPos;
                }
            }
                
        }
    }
    
    /**
     * Turns a character count into a byte offset plus offset: whole groups of four add their
     * counts + 4, then the remaining symbolNbrBefore & 3 characters add count + 1 each, and the
     * checkpoint moves to the last whole group. Groups a é € b (7 bytes) then c ü give 7 + 1 + 2 =
     * 10 for 6 characters.
     */
    public int offsetBefore(int offset, int symbolNbrBefore) {
        int currentPos = 0, charPos = 0;
        Log2.logIf(8, symbolNbrBefore < cachedEnd, "not optimisated");
        
        if (symbolNbrBefore >= cachedEnd) {
            charPos = cachedCount;
            currentPos = cachedEnd >> 2;
        }
        int flagInc, last, more = symbolNbrBefore & 3;
        int indexEnd = symbolNbrBefore>>2;
        for (flagInc = currentPos; flagInc < indexEnd; flagInc++) {
            int value = flags[flagInc],
                more2 = ((value & 3) + ((value >> 2) & 3) + ((value >> 4) & 3) + ((value >> 6) & 3) + 4);
            charPos += more2;
        }
        cachedCount = charPos;
        cachedEnd = flagInc<<2;
        
        last = flags[indexEnd];
        for (flagInc = 0; flagInc < more; flagInc++) {
            charPos += (last & 3) + 1;
            last >>= 2;
        }
        return charPos + offset;
    }

    /**
     * Sums whole groups until the byte total reaches pageChars, then backs off at most three
     * characters of the last group. For group a é € b (value 0x24, 7 bytes) and byte 3 it
     * subtracts b (1) and € (3), so last is 2 and the result 4 - 2 = 2 is the index of €; an
     * offset inside a character gives that character.
     */
    int positionFor(int pageChars) {
        int charPos = 0, currentPos = 0, last = 0, value = 0;
        
        Log2.logIf(8, pageChars < cachedCount, "HUFFDIC not optimisated --> normal if a jump");
        
        if (pageChars >= cachedCount) {
            charPos = cachedCount;
            Log2.logIf(16, (cachedEnd & 3) != 0, "ERROR");
            currentPos = cachedEnd >> 2;
        }
        while (charPos < pageChars && currentPos < flags.length) {
            value = flags[currentPos];
            int more = ((value & 3) + ((value >>> 2) & 3) + ((value >>> 4) & 3) + ((value >>> 6) & 3) + 4);
            charPos += more;
            currentPos++;
            Log2.logIf(16, currentPos >= flags.length, "strange");
        }

        if (charPos > pageChars) {
            charPos -= (((value >>> 6) & 3) + 1);
            last = 1;
        }
        
        if (charPos > pageChars) {
            charPos -= (((value >>> 4) & 3) + 1);
            last = 2;
        }
        
        if (charPos > pageChars) {
            charPos -= (((value >>> 2) & 3) + 1);
            last = 3;
        }
        Log2.logIf(8, charPos != pageChars, "Position requested is inside a multibytes character: normal only if gotoPage/calculatePreviousPage.");
        return (currentPos << 2) - last;
    }
}

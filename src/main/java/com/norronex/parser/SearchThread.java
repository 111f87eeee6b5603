/*
 * Searches a book's text on its own thread, driving a BookLexer token by token and reporting hits
 * and progress to a PageController. setSearch or setPositionSearch sets the fields that run reads,
 * so one of them must be called before the thread starts. run picks a mode from the flags and
 * calls findNext repeatedly. findNext rebuilds each token's text and feeds it to a StringMatcher,
 * keeping a three-slot ring of recent word-boundary offsets that serve as snippet origins. With
 * flags of -1 it instead gathers text into pendingText.
 */
package com.norronex.parser;

import com.app.core.log.Logger2;
import com.g.a.layout.PageController;
import com.fentalix.reader.cache.MobiBook;

public class SearchThread extends Thread {

    private PageController  callback;
    private MobiBook        book;
    private BookLexer       lexer;
    /**
     * Set when the controller's advance asks to cancel or the lexer reports end or an error.
     */
    private boolean         stopped;

    private String  pattern;
    private int     startOffset;
    private int     flags;
    private boolean fromStart;
    /**
     * Hits still to report in the from-start mode; a position search stores its position here.
     */
    private int     remaining;
    /**
     * Checked in run only when flags is -1.
     */
    private int     code = 0;

    /**
     * Ring of recent word-boundary offsets; ringIndex is the next slot to write, so the slot
     * before it (wrapping) is the newest and the slot at it the oldest.
     */
    private int[] positions = new int[RING_SIZE];
    private int   ringIndex = 0;

    private static final int RING_SIZE = 3;
    private static final int NO_POSITION = -1;

    /**
     * Text collected by a position search from the first non-empty token of the current findNext
     * call; null until then.
     */
    private TextBuffer pendingText = null;

    public SearchThread(MobiBook book, PageController callback) {
        this.book = book;
        this.callback = callback;

        // Both branches build a BookLexer and differ only in the token tables.
        if (!EbookHtmlParser.isHtml(book)) {
            lexer = new BookLexer(book);
            lexer.setTokens(ParserConstants.TEXT_TABLES);
        } else {
            lexer = new BookLexer(book);
            lexer.setTokens(ParserConstants.HTML_TABLES);
        }
    }

    public void setSearch(String pattern, int flags, boolean fromStart, int remaining, int startOffset) {
        this.pattern     = pattern;
        this.flags       = flags;
        this.startOffset  = startOffset;
        this.fromStart   = fromStart;
        this.remaining   = remaining;
    }

    public void setPositionSearch(int position, int securityCode, int startOffset) {
        this.code = securityCode;
        this.pattern     = null;
        // A flags value of -1 marks a position search everywhere in this class.
        this.flags       = -1;
        this.startOffset = startOffset;
        this.fromStart   = true;
        this.remaining   = position;
    }

    public void run() {
        int result = -1;
        int startPos = 0;
        stopped = false;

        // Bit 8 selects case matching, bit 16 whole words, and the low three bits the direction: 0
        // and 1 search forward, anything else backward.
        boolean matchCase  = (flags & 8) == 8;
        boolean wholeWord  = (flags & 16) == 16;
        int     direction  = flags & 7;

        if (lexer != null)
            Logger2.log(Logger2.LEVEL_DEBUG, "SEARCH in a HTML book");
        else
            Logger2.log(Logger2.LEVEL_DEBUG, "SEARCH in a TEXT book");

        // Validate security code for position search
        if (flags == -1) {
            // The given code is XOR-folded with a mask shifted over four rounds and compared with
            // a folded constant; a mismatch ends the thread without calling the controller.
            int encoded = this.code;
            int mask    = 0x54F91AC3;
            int decoded = 0xC82E64B3;
            for (int j = 0; j < 4; j++) {
                encoded ^= mask;
                decoded ^= (mask << j);
                mask >>>= 8;
            }
            if (encoded != decoded) {
                return;
            }
        }

        if (fromStart) {
            int searchStart = startOffset;
            // Every ring slot starts at startOffset so the first snippet cannot begin before it.
            for (int i = 0; i < positions.length; i++) {
                positions[i] = startOffset;
            }

            int foundPos = findNext(pattern, searchStart, Integer.MAX_VALUE, matchCase, wholeWord, true);
            int savedPos = foundPos;
            // Each pass reports one hit and searches again past it, until remaining reaches zero
            // or nothing more is found.
            while (foundPos >= 0 && remaining > 0) {
                remaining--;
                savedPos = foundPos;

                if (flags == -1) {
                    // Position search
                    if (pendingText != null) {
                        callback.showMessage(
                            positions[ringIndex], foundPos,
                            foundPos + pendingText.getLength(),
                            pendingText.toString());
                    } else {
                        // No text was collected, so this pass does not use up the count.
                        remaining++;
                    }
                } else {
                    // The snippet starts at the oldest ring slot, a few word boundaries before the
                    // hit.
                    callback.showMessage(
                        positions[ringIndex], foundPos,
                        foundPos + pattern.length(),
                        readText(positions[ringIndex], Integer.MAX_VALUE, 5));
                }

                // A position search resumes where the lexer stopped; a pattern search resumes just
                // past the start of the previous hit.
                searchStart = (pattern == null) ? lexer.getPosition() : savedPos + pattern.length();
                foundPos = findNext(pattern, searchStart, Integer.MAX_VALUE, matchCase, wholeWord, true);
            }

            // The last reported hit, or -1 when the first search failed, is scrolled to.
            result = savedPos;
            callback.scrollBy(result, result);

        } else if (direction == 1 || direction == 0) {
            // Direction 0 searches from offset 0, direction 1 from startOffset.
            if (direction == 1) startPos = startOffset;
            result = findNext(pattern, startPos, Integer.MAX_VALUE, matchCase, wholeWord, true);
            callback.scrollBy(result, result + pattern.length());

        } else {
            int searchLimit;
            // Direction 3 searches back from the end of the story; other backward directions
            // search back from startOffset.
            if (direction == 3) {
                searchLimit = book.header.getStoryLength() - 1;
            } else {
                searchLimit = startOffset;
            }
            result = -1;
            int pos = searchLimit;

            // Works backward one book buffer at a time, searching each from its start up to pos.
            while (pos > 0 && result < 0 && !stopped) {
                MobiBook.TextBuffer buf = book.readBuffer(pos);
                if (buf == null) {
                    Logger2.log(Logger2.LEVEL_ERROR, "Must not be null");
                    break;
                }
                int bufStart = buf.beginPos;
                if (callback.advance(bufStart)) {
                    stopped = true;
                    break;
                }
                result = findNext(pattern, bufStart, pos, matchCase, wholeWord, false);
                // A hit may straddle the boundary with the previous buffer, so the span one
                // pattern length either side of bufStart is searched; with bufStart 4096 and a
                // 5-char pattern that is 4091 to 4101.
                if (result < 0 && bufStart > 0) {
                    int overlap = pattern.length();
                    int prevEnd = bufStart - overlap;
                    pos = bufStart + overlap;
                    result = findNext(pattern, prevEnd, pos, matchCase, wholeWord, false);
                }
                if (result < 0) {
                    // Nothing found here, so move to the end of the previous buffer.
                    pos = bufStart - 1;
                }
            }

            int lastResult = result;
            // findNext returns the first hit in a range, so stepping past each hit until none
            // remain leaves the last hit before pos, the one nearest the starting point.
            while (result >= 0) {
                lastResult = result;
                result = findNext(pattern, result + 1, pos, matchCase, wholeWord, false);
            }

            result = lastResult;
            callback.scrollBy(result, result + pattern.length());
        }
    }

    /**
     * Find the next occurrence of pattern from startPos up to maxPos.
     */
    private int findNext(String pattern, int startPos, int maxPos,
                         boolean matchCase, boolean wholeWord, boolean updatePositions) {

        // atWordStart is true right after a separator, lastChar holds the code from the last token
        // 11, and atParagraphStart follows tokens 4 and 5.
        boolean atWordStart = true;
        short lastChar = 0;
        boolean atParagraphStart = false;

        int  textLimit;
        int  occurrencePos = -1;

        if (startPos < 0) startPos = 0;

        // textLimit is the last offset reported through advance.
        textLimit = startPos;
        // One-element arrays serve as out parameters for the lexer calls.
        int[] tokenId    = { 0 };
        int[] attribute  = { 0 };
        TextBuffer tmpText = new TextBuffer();
        StringMatcher matcher = null;

        // A new matcher per call means a partial match never carries over from a previous call.
        if (flags != -1) {
            matcher = new StringMatcher(pattern, matchCase, wholeWord);
        } else {
            // A position search records startPos as a boundary and starts a fresh collection.
            positions[ringIndex] = startPos;
            ringIndex++;
            if (ringIndex >= RING_SIZE) ringIndex = 0;
            pendingText = null;
        }

        lexer.setPosition(startPos);
        // Returns -1 at once when the start is already at or past maxPos.
        if (lexer.getPosition() >= maxPos) {
            return -1;
        }

        byte lexState = lexer.next(tokenId);
        while (lexer.getPosition() < maxPos) {
            switch (lexState) {
                // State 0 is a token; decodeToken puts its kind into attribute[0].
                case 0:
                    if (lexer.decodeToken(tokenId[0], attribute)) {
                        switch (attribute[0]) {
                            case 1:
                                // A tag counts as a separator only when the last code has flag 32
                                // and CharClass gives it a non-zero class.
                                tmpText = new TextBuffer();
                                // Check tag classification
                                if (CharTable.hasFlag32(lastChar) &&
                                    CharClass.classify(lastChar, atParagraphStart,
                                                                     book.header.fileVersion) != 0) {

                                    // Ending a word records its offset in the ring; a position
                                    // search that has already gathered text stops here and returns
                                    // where that text began.
                                    if (!atWordStart) {
                                        if (flags != -1 || pendingText == null) {
                                            positions[ringIndex] = lexer.getPosition();
                                            // The shift applies to the difference, so progress is
                                            // reported once the boundary is 2048 or more past
                                            // textLimit; from 1000 to 3100 the difference is 2100,
                                            // and 2100 >> 11 is 1.
                                            if (updatePositions && positions[ringIndex] - textLimit >> 11 != 0) {
                                                textLimit = positions[ringIndex];
                                                if (callback.advance(positions[ringIndex])) {
                                                    stopped = true;
                                                    return -1;
                                                }
                                            }
                                            atWordStart = true;
                                            ringIndex++;
                                            if (ringIndex >= RING_SIZE) {
                                                ringIndex = 0;
                                            }
                                        } else {
                                            Logger2.logIf(Logger2.LEVEL_ERROR, 
                                                occurrencePos < 0, "pOccurenceBeginPosition not initialized");
                                            return occurrencePos;
                                        }
                                    } else {
                                        // Consecutive separators overwrite the newest slot instead
                                        // of taking a new one, so the three slots hold distinct
                                        // word boundaries.
                                        int ri = ringIndex - 1;
                                        if (ri < 0) ri = RING_SIZE - 1;
                                        positions[ri] = lexer.getPosition();
                                    }

                                    if (flags != -1) {
                                        // In a pattern search the separator is fed as one space,
                                        // which a whole-word pattern's padding can match.
                                        tmpText = new TextBuffer(new char[]{' '});
                                    }
                                }
                                break;

                            case 18:
                            case 15:
                            case 14:
                            case 13:
                                // Tokens 13, 14, 15 and 18 always separate words and are handled
                                // like a qualifying tag.
                                if (!atWordStart) {
                                    if (flags != -1 || pendingText == null) {
                                        positions[ringIndex] = lexer.getPosition();
                                        if (updatePositions && positions[ringIndex] - textLimit >> 11 != 0) {
                                            textLimit = positions[ringIndex];
                                            if (callback.advance(positions[ringIndex])) {
                                                stopped = true;
                                                return -1;
                                            }
                                        }
                                        atWordStart = true;
                                        ringIndex++;
                                        if (ringIndex >= RING_SIZE) {
                                            ringIndex = 0;
                                        }
                                    } else {
                                        Logger2.logIf(Logger2.LEVEL_ERROR, 
                                            occurrencePos < 0, "pOccurenceBeginPosition not initialized");
                                        return occurrencePos;
                                    }
                                } else {
                                    int ri = ringIndex - 1;
                                    if (ri < 0) ri = RING_SIZE - 1;
                                    positions[ri] = lexer.getPosition();
                                }

                                if (flags != -1) {
                                    tmpText = new TextBuffer(new char[]{' '});
                                }
                                break;

                            case 5:
                                // Tokens 5 and 4 set or clear the paragraph flag and forget the
                                // last code, so the next tag is judged afresh.
                                atParagraphStart = false;
                                lastChar = 0;
                                tmpText.clear();
                                break;

                            case 4:
                                atParagraphStart = true;
                                lastChar = 0;
                                tmpText.clear();
                                break;

                            case 16:
                                atWordStart = false;
                                // An entity ends any word-start state; its decoded text is fed
                                // like plain text.
                                if (lexer.readText(tmpText, false) != 0) {
                                    // A single entity character of class 4 acts as a separator
                                    if (tmpText.getLength() == 1 &&
                                        CharClass.classify(tmpText.charAt(0)) == 4) {
                                        if (flags != -1) {
                                            tmpText = new TextBuffer(new char[]{' '});
                                        } else if (pendingText != null) {
                                            Logger2.logIf(Logger2.LEVEL_ERROR, 
                                                occurrencePos < 0, "pOccurenceBeginPosition not initialized");
                                            return occurrencePos;
                                        } else {
                                            tmpText.clear();
                                        }
                                    }
                                } else {
                                    Logger2.log(Logger2.LEVEL_WARN, "strange (EBookLexer.ID_TEXT_ENTITY)");
                                    tmpText = new TextBuffer();
                                }
                                break;
                            case 17:
                                atWordStart = false;
                                // Plain text held in one segment is used directly; several
                                // segments are copied into one buffer.
                                if (lexer.getSegmentCount() != 1) {
                                    tmpText.clear();
                                    tmpText.reserve(lexer.getLength());
                                    lexer.copyText(tmpText);
                                } else {
                                    tmpText = lexer.getSegment(0);
                                }
                                break;
                            case 11:
                                // The code is kept so the next tag can be judged as a separator or
                                // not.
                                lastChar = lexer.readCode();
                                tmpText = new TextBuffer();
                                break;
                            default:
                                Logger2.log(Logger2.LEVEL_ERROR, "search lex Error2");
                                tmpText.clear();
                        }

                        // Check for match
                        if (flags != -1 && tmpText != null && tmpText.getLength() > 0) {
                            // The matcher is created once for each call, so a partial match
                            // carries across tokens within that call. The hit offset is counted
                            // back from where the match ended in the token by the padded pattern
                            // length.
                            if (matcher.matchesText(tmpText)) {
                                // A token ending at offset 110 with 10 characters, matchEnd 7 and
                                // pattern length 3 gives 110 - 3 - 3 = 104.
                                return lexer.getPosition() - (tmpText.getLength() - matcher.matchEnd)
                                        - matcher.patternLength();
                            }
                        }

                        // Position search: collect the text from the first non-empty token on
                        if (flags == -1) {
                            // occurrencePos is where the first non-empty token began; later tokens
                            // are appended.
                            if (pendingText == null) {
                                if (tmpText.getLength() > 0) {
                                    occurrencePos = lexer.getPosition() - tmpText.getLength();
                                    pendingText = new TextBuffer(tmpText);
                                }
                            } else {
                                pendingText.appendBuffer(tmpText);
                            }
                        }
                    }
                    break;

                // States 1 and 3 log an error and fall through to 2, so all three end the search
                // with stopped set.
                case 1:
                case 3:
                    Logger2.log(Logger2.LEVEL_ERROR, "EBLError");
                case 2:
                    Logger2.log(Logger2.LEVEL_DEBUG, "HTMLSearch:GL_None");
                    stopped = true;
                    return -1;

                default:
                    break;
            }

            lexState = lexer.next(tokenId);
        }

        return -1;
    }

    /**
     * Extract text from position with security validation.
     */
    public String extractText(int securityCode, int startPos, 
                               int maxPos, int maxChars) {
        // Same check as in run; a mismatch gives an empty string instead of text.
        int encoded = securityCode;
        int mask    = 0x54F91AC3;
        int decoded = 0xC82E64B3;
        for (int j = 0; j < 4; j++) {
            encoded ^= mask;
            decoded ^= (mask << j);
            mask >>>= 8;
        }
        if (encoded != decoded) {
            Logger2.log(Logger2.LEVEL_ERROR, "Wrong security code :" + securityCode);
            return "";
        }
        return readText(startPos, maxPos, maxChars);
    }

    /**
     * Internal text extraction.
     */
    private String readText(int startPos, int maxPos, int maxChars) {
        // charsRead grows only when a space is added at a word break, so maxChars limits
        // separators rather than characters; with 5, reading stops after five breaks.
        int    charsRead = 0;
        boolean stopReading = false;
        boolean atWordStart = true;
        StringBuffer result = new StringBuffer();
        BookLexer reader;

        // A separate HTML-table lexer is built only when there is no shared one.
        if (lexer == null) {
            reader = new BookLexer(book);
            reader.setTokens(ParserConstants.HTML_TABLES);
        } else {
            reader = lexer;
        }

        int[] tokenId   = { 0 };
        int[] attribute = { 0 };
        boolean atParagraphStart = false;
        short lastChar = 0;
        // The shared lexer's position is saved and restored before returning, so the caller finds
        // it where it was.
        int savedPos = reader.getPosition();
        reader.setPosition(startPos);
        byte lexState = reader.next(tokenId);

        while (lexState != 2 && charsRead < maxChars && !stopReading) {
            // maxPos is checked before the token is handled, so the token that crosses maxPos is
            // still appended.
            if (maxPos <= reader.getPosition()) {
                stopReading = true;
            }
            switch (lexState) {
                case 1:
                case 3:
                case 2:
                    Logger2.log(Logger2.LEVEL_ERROR, "Must not be | search lex Error");
                    stopReading = true;
                    break;
                case 0:
                    if (reader.decodeToken(tokenId[0], attribute)) {
                        switch (attribute[0]) {
                            case 5:
                                atParagraphStart = false;
                                lastChar = 0;
                                break;
                            case 4:
                                atParagraphStart = true;
                                lastChar = 0;
                                break;
                            case 1:
                                if (CharTable.hasFlag32(lastChar) &&
                                    CharClass.classify(lastChar, atParagraphStart,
                                                                     book.header.fileVersion) != 0 &&
                                    !atWordStart) {
                                    result.append(' ');
                                    charsRead++;
                                    atWordStart = true;
                                }
                                break;
                            case 18:
                            case 15:
                            case 14:
                            case 13:
                                if (!atWordStart) {
                                    result.append(' ');
                                    charsRead++;
                                    atWordStart = true;
                                }
                                break;
                            case 17:
                                atWordStart = false;
                                if (reader.getSegmentCount() == 1) {
                                    result.append(reader.getSegment(0).toString());
                                } else {
                                    TextBuffer tmpText = new TextBuffer();
                                    tmpText.reserve(reader.getLength());
                                    reader.copyText(tmpText);
                                    result.append(tmpText.toString());
                                }
                                break;
                            case 16:
                                atWordStart = false;
                                TextBuffer tmpEntity = new TextBuffer();
                                if (reader.readText(tmpEntity, false) != 0) {
                                    result.append(tmpEntity.toString());
                                } else {
                                    Logger2.log(Logger2.LEVEL_WARN, "strange (EBookLexer.ID_TEXT_ENTITY)");
                                }
                                break;
                            case 11:
                                lastChar = reader.readCode();
                                break;
                            default:
                                Logger2.log(Logger2.LEVEL_ERROR, "search lex Error2");
                        }
                    }
                    break;
            }
            lexState = reader.next(tokenId);
        }

        reader.setPosition(savedPos);
        return result.toString();
    }

    /**
     * Incremental matcher that finds the pattern across successive text buffers.
     */
    private static class StringMatcher {

        private char[] search;       // The pattern's characters
        /**
         * Holds the matched prefix; currentLength is its length.
         */
        private char[] buffer;       // Represents the status of what has been matched
        private boolean caseSensitive = false;
        /**
         * Read index into copyBuffer while a partial match is being fed again.
         */
        private int bufferCount;
        private int currentLength = 0;
        private char[] copyBuffer;
        private boolean wholeWord;
        /**
         * Index in the last buffer just past the character that completed the match.
         */
        private int matchEnd;

        private StringMatcher( String pattern, boolean caseSensitive, boolean wholeWord){
            this.caseSensitive = caseSensitive;
            this.wholeWord     = wholeWord;

            if( !caseSensitive ){
                // The pattern is lower-cased once here; matchesText lower-cases each input
                // character to compare.
                pattern = pattern.toLowerCase();
            }

            if (wholeWord) {
                // A space at both ends of the pattern keeps it from matching
                // parts of words.
                int len = pattern.length();
                // A pattern of length 3 gives a search array of 5: space, the three characters,
                // space.
                search = new char[len + 2];
                search[0] = ' ';
                search[len + 1] = ' ';
                System.arraycopy(pattern.toCharArray(), 0, search, 1, len);
            } else {
                search = pattern.toCharArray();
            }
            buffer = new char[search.length];
        }

        /**
         * Feeds the buffer's characters to the matcher.
         * @return true once the whole pattern has matched
         */
        private boolean matchesText( TextBuffer textBuf ) {
            char current;

            for (int i = 0, len = textBuf.getLength(); i < len; ) {
                if( caseSensitive ){
                    // i is incremented before feedChar, so matchEnd lands one past the matching
                    // character.
                    current = textBuf.charAt(i++);
                } else {
                    current = Character.toLowerCase(textBuf.charAt(i++));
                }

                if( wholeWord ){
                    byte cc = CharClass.classify( current );
                    // Characters of class 3 or 4 become spaces so they can match the pattern's
                    // padding.
                    if( cc == 3 || 
                        cc == 4 ){
                        current = ' ';
                    }
                }

                /* if we have a match return true */
                if (feedChar(current)) {
                    matchEnd = i;
                    return true;
                }
            }
            return false;
        }

        /**
         * Feeds one character; on a mismatch the partial match is fed again
         * from its second character on.
         * @return true if fully matched
         */
        private boolean feedChar(char ch) {
            if (ch == search[currentLength]) {
                buffer[currentLength] = ch;
                currentLength++;
                if( currentLength == search.length ){
                    return true;
                }
            }
            else if (currentLength > 0) {
                // Dropping the first matched character and feeding the rest plus ch again finds a
                // match that starts inside the failed one: for "aab" on input "aaab", the third
                // 'a' fails, "aa" is fed again, and then 'b' completes it.
                if (copyBuffer != null) { // If a previous recursion has started
                    // Remove the prev. changes done by loop,
                    // so everything is restored for next feed
                    bufferCount -=  currentLength ;
                    currentLength = 0 ;            // restore status so it works properly for previous call
                    Logger2.logIf(Logger2.LEVEL_ERROR, currentLength<0 ,"buffer search error");
                } else {
                    /* Call the feed function again using copyBuffer to refeed */
                    copyBuffer = new char [currentLength];
                    System.arraycopy(buffer, 1, copyBuffer, 0, currentLength - 1);
                    copyBuffer [currentLength - 1] = ch;
                    bufferCount = 0 ;
                    currentLength = 0 ;
                    while (bufferCount < copyBuffer.length) {
                        feedChar(copyBuffer[bufferCount++]);
                    }
                    copyBuffer = null;
                }
            }
            return false;
        }

        /**
         * Includes the two padding spaces when whole-word matching is on.
         */
        private int patternLength() {    
            return search.length;
        }
    }
}

/*
 * Finds the first occurrence of a fixed pattern in a TextBuffer by feeding characters one at a
 * time to step, which keeps the length of the current partial match and records a position range
 * for each matched pattern slot. After a mismatch that follows a partial match, the matched
 * characters minus the first are replayed, so an overlapping start is not lost. Case-insensitive
 * mode lowercases both the pattern and the text. Whole-word mode pads the pattern with a space on
 * each side and maps characters of classes 3 and 4 to spaces.
 */
package com.norronex.parser;

import com.app.core.log.Logger2;

public class StringSearcher {

  /**
   * File position range and character recorded for one matched pattern slot.
   */
  private class Match{
    public int start;
    public int end;
    public char ch;
    private Match(){}
  }
  
  private char[] pattern;
  
  private boolean caseSensitive;
  private boolean wholeWord;

  /**
   * Non-null only while a replay is running; step uses this to tell a mismatch inside a replay
   * from a top-level one.
   */
  private Match[] pendingMatches;
  private Match[] matches = null;

  private int replayIndex;
  private int matchedLength = 0;
 
  
  public StringSearcher(String pattern, boolean caseSensitive, boolean wholeWord){
    this.caseSensitive = caseSensitive;
    this.wholeWord = wholeWord;
  
    if ( !caseSensitive){
      pattern = pattern.toLowerCase();
    }  
    if ( wholeWord){
      int len = pattern.length();
      this.pattern = new char[len + 2];
      this.pattern[0] = ' ';
      this.pattern[ len + 1] = ' ';
      System.arraycopy( pattern.toCharArray(), 0, this.pattern, 1, len );
    }  
    else
      this.pattern = pattern.toCharArray();
    // One reusable Match per pattern slot, created lazily by step; getStart and getEnd read the
    // first and last slot.
    matches = new Match[this.pattern.length];   
  }
  
  public boolean search( TextBuffer textBuffer, int firstFilePos, int lastFilePos ){
    char ch;
    int length = textBuffer.getLength();
    for( int i = 0; i < length; i++){
      if ( caseSensitive)
        ch = textBuffer.charAt( i );
      else
        ch = Character.toLowerCase( textBuffer.charAt( i ) );
      if ( wholeWord ){
        byte type = CharClass.classify( ch );
        if ( type == 3 || type == 4 )
          ch = ' ';
      }
      // begin is the file position of character i, and end adds the integer quotient of the file
      // span over the buffer length: first 100, last 200 and length 10 give begin 100+i and end
      // 110+i. An empty buffer skips the loop, so the division never sees zero.
      if ( step( ch, 
                 firstFilePos + i, 
                 firstFilePos + ( lastFilePos - firstFilePos )/length + i ) ) 
        return true;
    }  
    return false;
  }
  
  /**
   * Returns true only when the last pattern slot matches, then resets matchedLength so the next
   * call starts a fresh match.
   */
  private boolean step( char ch, int begin, int end ){
    
    // matchedLength is reset to 0 on a miss and after a full match, so it always indexes inside pattern here.
    if ( ch == pattern[matchedLength] ) {
      if ( matches[matchedLength] == null ) 
        matches[matchedLength] = new Match();
          matches[matchedLength].start = begin;
      matches[matchedLength].end = end;
      matches[matchedLength].ch = ch;
      matchedLength++;

      if ( matchedLength == pattern.length ) {
        matchedLength = 0;
        return true;
      }
    }
    else 
    if ( matchedLength > 0 ) {
      if ( pendingMatches != null ) {
        // Rewinding replayIndex by the partial-match length makes the replay loop's increment
        // resume one entry after the place where that partial match began.
        replayIndex -= matchedLength;
        matchedLength = 0;

        Logger2.logIf( Logger2.LEVEL_ERROR, matchedLength < 0, "buffer search error" );
      }
      else { /* pendingMatches == null */
        // mismatch after a partial match: feed the matched chars again, skipping the first one
        int match_count = matchedLength;

        pendingMatches = new Match[match_count];
        for( int i = 1; i < match_count; i++ ) 
          pendingMatches[i-1] = matches[i];

        // The mismatched character goes last. For example, with pattern aab on input aaa, the
        // third a fails after aa; pending then holds a, a, which replays to a partial match of 2,
        // so a following b completes the match.
        int pending_index = match_count - 1;
        pendingMatches[pending_index] = new Match();
        pendingMatches[pending_index].ch = ch;
        pendingMatches[pending_index].start = begin;
        pendingMatches[pending_index].end = end;

        matchedLength = 0;

        for( replayIndex = 0; replayIndex < match_count; replayIndex++ )
          step( pendingMatches[replayIndex].ch,
                  pendingMatches[replayIndex].start,
                  pendingMatches[replayIndex].end );

        pendingMatches = null;
      }
    }
    return false;
  }
  
  public int getStart(){
    if ( matches != null && matches.length > 0 )
      return matches[0].start;
    else
      return -1;
  }

  public int getEnd(){
    if ( matches != null && matches.length > 0 )
      return matches[matches.length -1].end;
    else 
      return -1;
  }
}

/*
 * Holds a window of a char array given by offset and length, so several buffers can view one
 * array; the copy constructor, assign and share alias the array rather than copying it. Positions
 * passed to charAt, indexOf and parseInt are relative to offset. reserve moves the live window
 * into a new array at offset 0. The put methods and appendRaw write past the window without
 * growing it, so room must be reserved first, as the append methods do.
 */
package com.norronex.parser;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextBuffer{

  public int offset;

  public char[] chars;
  public int length; 
  
  public TextBuffer(){
  } 
  
  public TextBuffer( char[] chars ){
    offset = 0;
    length = chars.length;
    this.chars = chars;
  }
  
  public TextBuffer( String s ){
    offset = 0;
    chars = s.toCharArray();
    length = chars.length;
  } 

  public TextBuffer( String s, int offset, int length ){
    this.offset = offset;
    this.length = length;
    this.chars = s.toCharArray();
  }

  public TextBuffer( char[] chars, int offset, int length ){
    this.offset = offset;
    this.length = length;
    this.chars = chars;
  }

  /**
   * Allocates capacity only; offset and length stay 0, so the buffer reads as empty.
   */
  public TextBuffer( int chars ){
    this.chars = new char[chars];
  }

  public TextBuffer( TextBuffer b ){
    offset = b.offset;
    length = b.length;
    chars = b.chars;
  }

  public void assign( TextBuffer b ){
    this.offset = b.offset;
    this.length = b.length;
    this.chars = b.chars;
  }
  
  public int getLength(){
    return length;
  }
  
  /**
   * Slides the window start forward and keeps its length, unlike consume, which also shrinks
   * length by n.
   */
  public void advance( int n ){
    offset += n;
  }

  public void consume( int n ){
    offset += n;
    length -= n;
  }

  /**
   * start and end are relative to the current window: offset 10 with narrow(2, 5) gives offset 12
   * and length 3.
   */
  public void narrow( int start, int end ){
    offset += start;
    length = end - start;
  }

  public void setLength( int length ){
    this.length = length;
  }

  public void clear(){
    chars = null;
    length = 0;
    offset = 0;
  }

  /**
   * n is checked against length, not against the array size.
   */
  public char charAt( int n ){
    if ( n < 0 || n >= length )
      throw new IndexOutOfBoundsException();
    return chars[offset + n];
  }
  
  /**
   * An end of -1 means the window length; start is not checked, and the returned index is relative
   * to offset.
   */
  public int indexOf( char l, int start, int end ){
    char[] c = chars;

    if ( end == -1 )
      end = length;

    for( int i = start + offset, end0 = end + offset; i < end0; i++ )
      if ( c[i] == l )
        return i - offset;

    return - 1;
  }

  /**
   * A zero len clears this buffer and drops its array reference instead of aliasing b.
   */
  public void share( TextBuffer b, int pos, int len ) {
    if ( len == 0 ) 
      clear(); 
    else {
      chars  = b.chars;
      offset = b.offset + pos;
      length = len;
    }
  }

  public void setChars( char[] c ) {
    clear();
    chars = c;      
    offset = 0;
    length = c.length;
  }

  /**
   * Always allocates a new array of at least length chars, even when the old one would fit, and
   * copies the window to index 0. After this, writes no longer reach an array shared with other
   * buffers.
   */
  public void reserve( int n ){
    char[] old_chars = chars;
   
    if ( n < length )
      n = length;
      
    chars = new char[n];
    if ( length > 0 ) 
      System.arraycopy( old_chars, offset, chars, 0, length );
    offset = 0;
  }

  public void ensureSpace( int n ){
    reserve( length + n );
  }


  public void append( char line ){
    ensureSpace( 1 );
    putChar( line );
  }

  public void append( char[] chars, int n ){
    if ( n == 0 ) 
      return; 
    ensureSpace( n );
    putChars( chars, n );
  }

  public void appendBuffer( TextBuffer buffer ){
    if ( buffer.getLength() == 0 ) 
      return;

    ensureSpace( buffer.getLength() );

    appendRaw( buffer );
  }

  public void appendRaw( TextBuffer buffer ){
    if ( buffer.length > 0 ) {
      System.arraycopy( buffer.chars, buffer.offset, chars, offset + length, buffer.length );
      length += buffer.length;
    }
  }

  /**
   * Writes at offset plus length with no capacity check, like putChars and putRange.
   */
  public void putChar( char line ){    
    chars[offset + length] = line;
    length++;
  }


  public void putChars( char[] chars, int n ){
    System.arraycopy( chars, 0, this.chars, offset + length, n );

    length += n;
  }


  public void putRange( TextBuffer buffer, int pos, int n ){
    System.arraycopy( buffer.chars, buffer.offset + pos, chars, offset + length, n );

    length += n;
  }

  public String toString(){
    if ( chars == null )
      return "";
    else
      return new String( chars, offset, length );
  }

  /**
   * Each char is written as two bytes through writeChar.
   */
  public void writeTo( DataOutputStream out )throws IOException{
    for( int i = offset, e = i + length; i < e; i++ )
      out.writeChar( (int)chars[i] );
  }

  /**
   * Strips spaces, newlines, carriage returns and tabs by moving offset and length only; the array
   * is left unchanged.
   */
  public void trim( boolean left, boolean right ){
    if ( left ) 
      for( char l; length != 0 && ((l = charAt( 0 )) == ' ' || l == '\n' || l == '\r' || l == '\t' ); ) {
        offset++;
        length--;
      }


    if ( right ) 
      for( char l; length != 0 && ((l = charAt( length - 1 )) == ' ' || l == '\n' || l == '\r' || l == '\t' );) {
        length--;
      }
  }
  
  /**
   * Returns -1 for an empty buffer or for any non-digit from start on; for 123 the loop builds 1,
   * 12, 123. On a non-empty buffer, a start at or past length yields 0.
   */
  public int parseInt( int start ){
    if ( length == 0 )
      return -1;
    int result = 0;
    for( int i = start; i < length; i++ ) {
      char c = charAt( i );
      if ( c < '0' || c > '9' )
        return -1;
      else
        result = result * 10 + c - '0';
    }
    return result;
  } 
}

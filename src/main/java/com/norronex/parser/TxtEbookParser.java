/*
 * Turns a plain-text book read through a BookLexer into a sequence of states that callers pull one
 * step at a time. handleToken positions the lexer and resets the state. Each getLine call then
 * advances the state machine, consuming lexer tokens in the token-reading states, and returns the
 * code getColumn gives for the new state. flushText loads a token's text into textBuffer, which
 * then loses its last character and, for tag 14, has its tabs expanded from the running column
 * count in offset. readBytes and writeBytes save and restore state and offset.
 */
package com.norronex.parser;

import com.calladex.mobi.ByteReader;
import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import com.app.core.log.Logger2;
import com.fentalix.reader.cache.MobiBook;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TxtEbookParser extends ParserBase{

  public final static int STATE_INIT = 0;
  public final static int STATE_FIRST = 1;
  public final static int STATE_SECOND = 2;
  public final static int STATE_THIRD = 3;
  public final static int STATE_FOURTH = 4;
  public final static int STATE_TABLE = 5;
  public final static int STATE_ATTR = 6;
  public final static int STATE_CLOSE = 7;
  public final static int STATE_DONE = 8;
  public final static int STATE_END= 9;
  public final static int STATE_SEPARATOR= 8;  // same as STATE_DONE

 
  /**
   * Step of the state machine; getColumn and readToken read it, and readBytes saves it.
   */
  private int state;
  /**
   * Running character count across tokens, used as the starting column for tab expansion; tag 15
   * resets it to 0.
   */
  private int offset;
  /**
   * Result of the last lexer.next call; getColumn consults tagHolder only when this is 0.
   */
  private int subState;

  private int[] tagHolder = { 0 }; // token type
    
  final private TextBuffer textBuffer = new TextBuffer();
  private TextState table;
  /**
   * Scratch views used only by expandTabs, for the source text and for each slice copied from it.
   */
  final private TextBuffer tempBuffer1 = new TextBuffer();
  final private TextBuffer tempBuffer2 = new TextBuffer();
  
  public final static char[] SPACE_PADDING = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', };

  /**
   * Starts the lexer at ParserConstants.START_POSITION; handleToken moves it later.
   */
  public TxtEbookParser( MobiBook book ){
    lexer = new BookLexer( book );
    lexer.setPosition( ParserConstants.START_POSITION );
  }
  
  /**
   * The boolean parameter shadows the state field and only decides whether the first line is read
   * right away, which never happens at position 0. Position 0 restarts at STATE_INIT and any other
   * position at STATE_TABLE. The method always returns true.
   */
  public boolean handleToken( int position, boolean state, TextState textState ){  
    table = textState;
    if (position == 0) {
      this.state = STATE_INIT;
      subState = STATE_FIRST;
    } 
    else {
      this.state = STATE_TABLE;
      subState = STATE_FIRST;
    }
    lexer.setPosition( position );
    if ( state && position != 0){ 
      getLine();
    }  
    
    return true;   
  }

  /**
   * Only position and textState are used; itemId and the style arguments are ignored, and no line
   * is read.
   */
  public void emit( int position, int itemId, TextState textState, 
                    ShortStack styleSerializer, StateStack style ){
    handleToken( position, false, textState );
  }

  public int getPosition(){
    return lexer.getPosition();
  }
  
  /**
   * Each pass either returns a column code or, with flag cleared, loops to read another lexer
   * token. The states run INIT, FIRST, SECOND, then token reading; lexer results 2 and 3 lead
   * through THIRD and FOURTH to END, which returns 0 on every later call.
   */
  public int getLine (){
    int[] type = { 0 };
    while(true){
      // flag == false means: nothing to return yet, read on
      boolean flag = true;
      switch( state ) {
        case STATE_INIT:
          state = STATE_FIRST;
          return getColumn ();
    
        case STATE_FIRST:
          state = STATE_SECOND;
          return getColumn ();
    
        case STATE_SECOND:
        case STATE_ATTR:
        case STATE_TABLE:
        case STATE_DONE:
          state = STATE_TABLE;
          subState = lexer.next( type, 30 );
          // A result of 0 is a token to decode, 1 skips one lexer position and reads again, 2 and
          // 3 move to STATE_THIRD, and any other value is logged and yields 0.
          switch( subState ) {
            case 0:
              // An undecodable token clears flag, so the outer loop reads the next one.
              if ( !lexer.decodeToken( type[0], tagHolder ) ) 
                flag = false;
              else {
                switch( tagHolder[0] ){
                  case 13:
                    // A token of length 1 or less only bumps the column by one and stays in
                    // STATE_TABLE, for which getColumn reports 3; a longer one loads its text,
                    // drops the last character and goes to STATE_CLOSE.
                    if ( lexer.getLength() <= 1 )
                      offset += 1;
                    else{
                      state = STATE_CLOSE;
                      flushText();
                      textBuffer.share( textBuffer, 0, textBuffer.getLength() - 1 ); 
                      offset += textBuffer.getLength();
                    }
                    break;
                    
                  case 14:
                    state = STATE_CLOSE;
                    flushText();
                    expandTabs( offset );
                    // Tabs are expanded before the last character is cut, so offset counts the
                    // expanded width; if nothing is left, the state becomes STATE_DONE and the
                    // column moves by one instead.
                    textBuffer.share( textBuffer, 0, textBuffer.getLength() - 1 );
                    if ( textBuffer.getLength() == 0 ) {
                      state = STATE_DONE;
                      offset += 1;
                    }
                    else
                      offset += textBuffer.getLength();
                    break;
                    
                  case 15:
                    // Tag 15 restarts the column count and makes readToken report table mode.
                    this.state = STATE_ATTR;
                    offset = 0;
                    break;
                  
                  case 17:
                    // Tag 17 loads the text and advances the column by its length but stays in
                    // STATE_TABLE, for which getColumn returns 1.
                    flushText();
                    offset += textBuffer.getLength();
                    break;
                  
                  default:
                    Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
                }
                if (flag) 
                  return getColumn ();
              }
              break;
                        
            case 1:
              int p =lexer.getPosition()+1;
              lexer.setPosition( p );
              flag = false;
              break;
            
            case 2:
            case 3:
              state = STATE_THIRD;
              break;
              
            default:
              Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
          }
        
          if (flag) 
            return getColumn ();
          break;
        
        case STATE_THIRD:
          state = STATE_FOURTH;
          if (flag) return getColumn ();
          break;
        
        case STATE_FOURTH:
          state = STATE_END;
          if (flag) return getColumn ();
          break;
        
        // Reached on the call after a token went to STATE_CLOSE; it counts one more column and
        // reports 3 through STATE_DONE.
        case STATE_CLOSE:
          state = STATE_DONE;
          offset += 1;
          return getColumn ();
        
        case STATE_END:
          if (flag) return getColumn ();
          break;
        
        default:
          Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
        
      }
      // Reached with flag set only after the default branch has logged an unknown state.
      if (flag)
        return 0;
    }
  }

  
  
  
  /**
   * Returns 0 for INIT and END, 1 for CLOSE, 3 for DONE and 2 for the other fixed states. In
   * STATE_TABLE the code comes from subState and the last tag. Unknown values are logged and give
   * 0.
   */
  public int getColumn() {
    switch( state ) {
      case STATE_INIT:
        return 0;
      
      case STATE_FIRST:
        return 2;
        
      case STATE_SECOND:
        return 2;
        
      case STATE_END:
        return 0;
        
      case STATE_THIRD:
        return 2;
        
      case STATE_FOURTH:
        return 2;
        
      case STATE_CLOSE:
        return 1;
        
      case STATE_DONE:
        return 3;
        
      case STATE_ATTR:
        return 2;
        
      case STATE_TABLE:
        switch( subState ) {
          case 0:
          switch( tagHolder[0] ){
            case 13:
            case 14:
              return 3;
              
            case 15:
              return 2;
            
            case 17:
              return 1;
            
            default:
              Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
  
            }
            return 0;
            
          case 1:
          case 2:
          case 3:
            return 0;

          default:
            Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
        }
        return 0;

      default:
        Logger2.log( Logger2.LEVEL_ERROR, "error TXTEBookParser" );
    }
    return 0;
  }
  
  /**
   * Writes two flags into the one-element out arrays and returns a code: FIRST and FOURTH give 1,
   * SECOND and THIRD give 2, and ATTR gives 32 with table mode set. STATE_TABLE logs an error, and
   * the remaining states return 0 without touching the arrays.
   */
  public short readToken( boolean[] previous, boolean[] tableMode ) {
    switch( state ) {
      case STATE_FIRST:
        previous[0] = false;
        tableMode[0] = false;
        return 1;
      
      case STATE_SECOND:
        previous[0] = false;
        tableMode[0] = false;
        return 2;
        
      case STATE_FOURTH:
        previous[0] = true;
        tableMode[0] = false;
        return 1;
      
      case STATE_THIRD:
        previous[0] = true;
        tableMode[0] = false;
        return 2;
        
      case STATE_TABLE:
        Logger2.log( Logger2.LEVEL_ERROR, "PB in get_tag in TXTEBOOKPARSER" );
        break;
        
      case STATE_ATTR:
        previous[0] = false;
        tableMode[0] = true;
        return 32;  
    }
    return 0;
  }
  
  public TextState getCurrentType() {
    return table;
  }
  
  /**
   * With one lexer segment, the buffer aliases that segment's array; with several, it gets a fresh
   * array of the lexer's length and the text is copied in.
   */
  private void flushText() {
    if( lexer.getSegmentCount() == 1 )
      textBuffer.assign( lexer.getSegment( 0 ) );
    else { 
      int n = lexer.getLength();
      textBuffer.clear();
      textBuffer.reserve( n );
      lexer.copyText( textBuffer );
    }
  }
  
  // replaces each tab by spaces up to the next multiple of 8, counted from start
  private void expandTabs( int start ) {
    int i = 0;
    int pos = 0;
    int count = 0;
    boolean done = false;
    int len = textBuffer.getLength();
    
    // The first pass only counts tabs, so the new array can hold each tab widened to at most 8
    // chars, that is len plus 7 per tab.
    while ( pos < len && !done ) {
      if( ( i = textBuffer.indexOf('\t', pos, -1  )) == -1 ) 
        done = true;
      
      if( !done ) {
        count++;
        pos = i + 1;
      }
    }
    
    // tempBuffer1 keeps a view of the old text, while clear and reserve give textBuffer a new
    // empty array, so copying never overwrites its own source.
    tempBuffer1.assign( textBuffer );
    len = textBuffer.getLength() + count * 7;
    textBuffer.clear();
    textBuffer.reserve( len );
    pos = tempBuffer1.getLength() - 1;
    int startIndex = 0;
    done = false;
    
    while ( startIndex < tempBuffer1.getLength() && !done ) {
      if( (i = tempBuffer1.indexOf( '\t', startIndex, -1  ))== -1 )
        done= true;
      
      if( !done ) {
        pos = i;
        tempBuffer2.share( tempBuffer1, startIndex, pos - startIndex );
        textBuffer.appendRaw(  tempBuffer2 );
        start += pos - startIndex;
        // start & 7 is the column within its group of 8, so 1 to 8 spaces are added. Starting at
        // column 3, ab followed by a tab gives ab plus 3 spaces, reaching column 8.
        textBuffer.putChars(SPACE_PADDING, 8 - (start & 7 )); 
        start += 8 - ( start & 7 );
        startIndex = pos + 1;
      }
    }
    
    // Appends the text after the tab last found, whose index pos holds.
    tempBuffer2.share( tempBuffer1, pos + 1, tempBuffer1.getLength() - (pos + 1) );
    textBuffer.appendRaw( tempBuffer2 );
  }
  
  public TextBuffer getBuffer(){
    // Hands out the live internal buffer, not a copy, so later getLine calls change what it holds.
    Logger2.logIf( Logger2.LEVEL_WARN, textBuffer.length > 50, "must not be --> slow!" );  
    return textBuffer;
  }
  
  public StyleStack getStack(){
    return new StyleStack();
  }
  
  /**
   * Writes four big-endian ints, 12, the lexer position, state and offset, for 16 bytes in all;
   * any other size is logged. Both parameters are unused.
   */
  public byte[] readBytes( TagStack tagStack, int nrTokensBeforeAfterPrint )throws IOException {
    int MP_HEADER_LENGTH = 12;
    
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( MP_HEADER_LENGTH + 4 );
    DataOutputStream dataOutput = new DataOutputStream( byteArrayOutputStream );
    
    
    dataOutput.writeInt( MP_HEADER_LENGTH );
    dataOutput.writeInt( getPosition() );

    dataOutput.writeInt( state );
    dataOutput.writeInt( offset );
    
    byte[] dataBytes = byteArrayOutputStream.toByteArray();
    Logger2.logIf( Logger2.LEVEL_ERROR, dataBytes.length != MP_HEADER_LENGTH + 4, "wrong size" );
    
    return ( dataBytes );
  }
  
  /**
   * Accepts exactly 8 bytes and reads state and then offset from them; any other length is logged
   * and rejected with an IOException.
   */
  public void writeBytes( byte[] data )throws IOException {
    Logger2.logIf( Logger2.LEVEL_ERROR, data.length != 8, "WRONG FORMAT" );
    if( (data.length != 8) )
      throw (new IOException( "wrong parser state data" ));
    
    ByteReader byteReader = new ByteReader( data, true );
    
    state = byteReader.readInt();
    offset = byteReader.readInt();
  }
  
  /**
   * This and the next two setters only log an error and change nothing.
   */
  public void setFlag( boolean find ){
    Logger2.log( Logger2.LEVEL_ERROR, "TxtEbookParser#setReturnUnautorizedTableTag(...) was called while this method should never be called for TXT eBook" );  
  }
  
  public void setMode( int mode ){
    Logger2.log( Logger2.LEVEL_ERROR, "TxtEbookParser#addTableToFlattenID(...) was called while this method should never be called for TXT eBook" );
  }
  
  public void setEnabled( boolean enable ){
    Logger2.log( Logger2.LEVEL_ERROR, "TxtEbookParser#setTableEnabled(...) was called while this method should never be called for TXT eBook" );
  }
  
  public boolean isDone(){
    return false;
  }
}

/*
 * Keeps the stack of tags open at the current parse position in a TagAttributeStack, plus an
 * optional record of the tags closed while saving is on, so the open stack at an earlier position
 * can be rebuilt. addTag and closeTag move the stack forward, and currentTag holds the position of
 * the last change so that out-of-order or duplicate calls are ignored. startSavingClosedTags, then
 * closing tags, then endSavingClosedTags fixes a range [savedStart, savedEnd). snapshotAt and
 * trimToRange only work on positions inside that range. Each item in the data array starts and
 * ends with a word that gives its length and its count of constants, and its second word is its
 * position.
 */
package com.norronex.parser;

import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import com.app.core.log.Logger2;
import com.g.a.layout.Annotation;
import java.io.IOException;
import java.io.OutputStream;

public class TagStack
{

  /**
   * The open tags, bottom first; each item owns the last getCount constants pushed at the time it
   * was added.
   */
  TagAttributeStack tagStack;
  
  /**
   * Position of the last added tag, or one less than the last closing position; -1 when empty.
   */
  int currentTag;
  
  /**
   * True between startSavingClosedTags and endSavingClosedTags; savedEnd stays -1 until saving
   * ends, so isInSavedRange is false while saving.
   */
  private boolean saving;
  private int savedStart;
  private int savedEnd;
  
  /**
   * Closing position of each item in closedTags, in closing order, so the array is non-decreasing.
   */
  private int[] closedPositions;

 
  TagAttributeStack closedTags;
  
 
  private void initSaved()
  {
    closedTags = new TagAttributeStack( 100 );
    closedPositions = new int[25];

    saving = false;
    savedStart = -1;
    savedEnd = -1;
  }
  
  public TagStack()
  {
    tagStack = new TagAttributeStack( 16 );
    currentTag = -1;

    initSaved();
  }
  
  /**
   * With includeClosed the saved range and closed-tag record are copied too; without it the copy
   * starts with no record.
   */
  public TagStack( TagStack taas, boolean includeClosed )
  {
    Logger2.logIf( Logger2.LEVEL_ERROR, taas == null, "Wrong call to TagAndAttributeStack constructor" );
    tagStack = new TagAttributeStack( taas.tagStack );
    currentTag = taas.currentTag;
    
    if( includeClosed ){
      if( (taas.closedTags != null) && (taas.closedPositions != null) ) {
        closedTags = new TagAttributeStack( taas.closedTags );
        closedPositions = new int[taas.closedPositions.length];
        System.arraycopy( taas.closedPositions, 0, closedPositions, 0, taas.closedPositions.length );
      }
    
      savedStart = taas.savedStart;
      savedEnd = taas.savedEnd;
      saving = taas.saving;
    }
    else{
      initSaved();
    }
  }
  
  /**
   * The byte form carries no closed-tag record, so currentTag is read back from the top item.
   */
  public TagStack( byte[] data )throws Exception{
    
    tagStack = new TagAttributeStack( data );
    
    initSaved();
    updateCurrentTag();
  }
  
  /**
   * Reads the length from the last word of the top item, then steps back to its second word, its
   * position.
   */
  public void updateCurrentTag(){
    if( tagStack.size > 0 ) {
      int itemLength = TagAttributeStack.getLength( tagStack.data[tagStack.size - 1] );
      currentTag = tagStack.data[tagStack.size - itemLength + 1];
    }
  }

  /**
   * Makes room for capacity more positions; for example 25 recorded and 1 needed grows the array
   * to 51.
   */
  private void ensureClosedCapacity( int capacity )
  {
    if( (closedTags.tagCount + capacity) > closedPositions.length ) {
      int[] newtable = new int[closedTags.tagCount * 2 + capacity];
      System.arraycopy( closedPositions, 0, newtable, 0, closedTags.tagCount );
      closedPositions = newtable;
    }
  }
  
  /**
   * Any earlier record is dropped first; a call while already saving changes nothing.
   */
  public void startSavingClosedTags( int position ){
    if( !saving ) {
      stopSaving();
  
      Logger2.logIf( Logger2.LEVEL_ERROR, (position < currentTag), "invalid use of startSavingClosedTags" );
      saving = true;
      savedStart = position;
      savedEnd = -1;
    }
  }
  
  /**
   * Only succeeds when start and end lie within the finished saved range; the record is then cut
   * to [start, end] and saving starts again from start.
   */
  public boolean trimToRange( int start, int end ){
    boolean res = false;
    if( (start <= end) && (start >= savedStart) && (end <= savedEnd) ) {

      // Counts the tags closed at or before start; with positions 5, 9, 14 and start 10 this is 2,
      // leaving only 14.
      int vClose = 0;
      while( (vClose < closedTags.tagCount) && (closedPositions[vClose] <= start) )
        vClose++;
  
      if( vClose > 0 ) {
        if( vClose < closedTags.tagCount )
          System.arraycopy( closedPositions,
                            vClose,
                            closedPositions,
                            0,
                            closedTags.tagCount - vClose );
          
        int vNbDel = 0;
        for( int i = 0; i < vClose; i++ )
           vNbDel += closedTags.getCountAt( i );
        
        // Constants of the dropped tags sit at the front, so the first vNbDel are removed.
        for( int i = vNbDel - 1; i >= 0; i-- )
          closedTags.constants.removeElementAt( i );
  
        int vOffsDel = 0;
        if( vClose < closedTags.tagCount )
          vOffsDel = closedTags.getOffset( vClose );
        else
          vOffsDel = closedTags.size;
        
        Logger2.assertTrue( (closedTags.size <= closedTags.data.length),
          "The top tag index is greater than the size of the tag array. So the tagAndAttributeStack is corrupted !" );
        if( vOffsDel < closedTags.size )
          System.arraycopy( closedTags.data,
                            vOffsDel,
                            closedTags.data,
                            0,
                            closedTags.size - vOffsDel );
        
        closedTags.size -= vOffsDel;
        closedTags.tagCount -= vClose;
      }

      // When end is inside the range, isInSavedRange(end) holds, so the open stack becomes the one
      // at end and tags closed after end are dropped from the tail.
      if( end < savedEnd ) {
        tagStack = snapshotAt( end ).tagStack;
        vClose = closedTags.tagCount - 1;
        
        while( (vClose >= 0) && (closedPositions[vClose] > end) )
          vClose--;
  
        if( vClose < closedTags.tagCount - 1 ) {
          int toto = 0;
          for( int i = vClose + 1; i < closedTags.tagCount; i++ )
            toto += closedTags.getCountAt( i );
          
          int nbAtt = closedTags.constants.size();
          for( int i = nbAtt - 1; i >= nbAtt - toto; i-- )
            closedTags.constants.removeElementAt( i );
          closedTags.size = closedTags.getOffset( vClose + 1 );
          closedTags.tagCount = vClose + 1;  
        }
      }
      
      // savedEnd goes back to -1 with saving on, so endSavingClosedTags must be called again
      // before snapshotAt works.
      savedStart = start;
      savedEnd = -1;
      updateCurrentTag();
      saving = true;
      
      res = true;
    }
    
    return res;
  }
  
 
  /**
   * Only sets savedEnd if saving; an end before the start is logged but kept.
   */
  public void endSavingClosedTags( int position )
  {
    if( saving ) {
      saving = false;
      savedEnd = position;
      
      if( savedEnd < savedStart ) {
        Logger2.log( Logger2.LEVEL_ERROR, "TAAS: start > end" );
      }
    }
  }
  
  /**
   * Returns null, with a warning, for a position outside [savedStart, savedEnd).
   */
  public TagStack snapshotAt( int position )
  {
    TagStack taas = null;
    if( isInSavedRange( position ) )
    {
      taas = new TagStack();
      
      int vSize = 0;
      int vConstSize = 0;
      int tag = 0;

      // Keeps the bottom tags of the current stack that were opened at or before the position.
      while( (tag < tagStack.getTagCount()) && (tagStack.data[vSize + 1] <= position) ) {
        int tagLength = TagAttributeStack.getLength( tagStack.data[vSize] );
        int constsSize = TagAttributeStack.getCount( tagStack.data[vSize] );
        vSize += tagLength;
        vConstSize += constsSize;
        tag++;
      }
      
      taas.tagStack.ensureCapacity( vSize );
      System.arraycopy( tagStack.data, 0, taas.tagStack.data, 0, vSize );
      taas.tagStack.tagCount = tag;
      taas.tagStack.size = vSize;
      
      for( int i = 0; i < vConstSize; i++ )
        taas.tagStack.constants.push( tagStack.constants.elementAt( i ) );
      
      // add back the closed tags that were still open at the given position
      int vClosedSize = closedTags.size;
      int vClosedConstsSize = closedTags.constants.size();
      
      // Walks the closed tags from the last closed back while they were closed after the position;
      // those opened at or before it were open there and are pushed back.
      int p = closedTags.tagCount - 1;
      while( (p >= 0) && (closedPositions[p] > position) ) {
        int tagLength = TagAttributeStack.getLength( closedTags.data[vClosedSize - 1] );
        int contsSize = TagAttributeStack.getCount( closedTags.data[vClosedSize - 1] );
        
        if( closedTags.data[vClosedSize - tagLength + 1] <= position ) {
          taas.tagStack.ensureCapacity( tagLength );
          System.arraycopy( closedTags.data,
                            vClosedSize - tagLength,
                            taas.tagStack.data,
                            taas.tagStack.size,
                            tagLength );
          taas.tagStack.tagCount++;
          taas.tagStack.size += tagLength;
          
          for( int i = 0; i < contsSize; i++ )
            taas.tagStack.constants.push( closedTags.constants.elementAt( vClosedConstsSize - contsSize + i ) );
        }
        // Moves to the previous closed item whether or not it was pushed, reading its length from
        // its last word.
        vClosedSize -= tagLength;
        
        vClosedConstsSize -= contsSize;
        p--;
      }
    }
    
    Logger2.logIf( Logger2.LEVEL_WARN, (taas == null), "getTagAndAttributeStackAt error: it returns a null TAAS." );
    return taas;
  }
  
  /**
   * Ignored if position is before currentTag, or equal to it with the same tag as the top, which
   * drops a repeated open.
   */
  public void addTag( short tag, StyleStack attributes, int position )
  {
    if( (position >= currentTag) && !((position == currentTag) && (tag == TagAttributeStack.getTag( tagStack.peekTop() ))) )
    {
      currentTag = position;
      tagStack.addTag( tag, attributes, position );
    }
    else
      Logger2.log( Logger2.LEVEL_DEBUG, new StringBuffer().append( "add Tag ignored" ).append( tag ).append( ";" ).append( position ).toString() );
  }
  
  /**
   * Ignored for a position before currentTag, or equal to it with a tag other than the top; the
   * top is popped even when its tag differs, after a warning.
   */
  public void closeTag( short tag, int position )
  {
    short type = TagAttributeStack.getTag( tagStack.peekTop() );
    
    if( (position >= currentTag) && !((position == currentTag) && (type != tag)) )
    {
      currentTag = position - 1;
      
      // Closing tag 1 on an empty stack only moves currentTag.
      if( (tag == 1) && (tagStack.size == 0) ) {
        return;
      }

      Logger2.logIf( Logger2.LEVEL_WARN, (type != tag), "Close Tag Error" );

      // A mismatched close over a lone top tag of 2 leaves that tag open.
      if( (type != tag) && (type == 2) ) {
        if( tagStack.tagCount == 1 ){
          return;
        }
      }
      popTag( true, position );
    }
  }
  
  /**
   * Sets currentTag to the position of item n, then pops without recording until n + 1 tags
   * remain.
   */
  public void truncateTo( int n ){
    currentTag = getPositionAt( n );
    while( tagStack.tagCount > n + 1 ) {
      popTag( false, -1 );
    }
  }
  
  private void popTag( boolean isClosed, int position )
  {
    int element = tagStack.peekTop();
    int elementLength = TagAttributeStack.getLength( element );
    int nbItem = TagAttributeStack.getCount( element );
    
    // A closed tag is copied to the record with its closing position while saving; closing outside
    // saving drops the whole record, since it could no longer rebuild later positions.
    if( isClosed) {
      if( saving) {
        closedTags.ensureCapacity( elementLength );
        System.arraycopy( tagStack.data,
                          tagStack.size - elementLength,
                          closedTags.data,
                          closedTags.size,
                          elementLength );
        closedTags.size += elementLength;
        
        ensureClosedCapacity( 1 );
        Logger2.assertTrue( (position > -1), "Invalid position for closing tag" );
        closedPositions[closedTags.tagCount] = position;
        closedTags.tagCount++;
        
        for( int i = tagStack.constants.size() - nbItem; i < tagStack.constants.size(); i++)
          closedTags.constants.push( tagStack.constants.elementAt( i ) );
      }
      else
        stopSaving();
    }
    
    tagStack.size -= elementLength;
    Logger2.logIf( Logger2.LEVEL_ERROR, (tagStack.size < 0), "Error" );
    
    tagStack.tagCount--;
    tagStack.constants.truncate( nbItem );
  }
  
  public void reset(){
    tagStack.clear();
    currentTag = -1;
    stopSaving();
  }
  
  private void stopSaving()
  {
    closedTags.clear();
    savedStart = -1;
    savedEnd = -1;
    saving = false;
  }
  

  public int getTagCount(){
    return tagStack.getTagCount();
  }
  
  public int getTagAt( int index ){
    return tagStack.getTagAt( index );
  }
  
  public int getPositionAt( int index ){
    return tagStack.getTagData( index );
  }
  
  public StyleStack getAttributesAt( int index ){
    return tagStack.getAttributes( index );
  }
  
  public void fillAttributes( ShortStack cv, StateStack os, TextState table, Annotation[] oldAttr ){
    tagStack.decode( cv, os, table, oldAttr );
  }
  
  public int getCurrentTag() { 
    return currentTag; 
  }
  
  public int getDepth(){
    return tagStack.getByteSize();
  }
  
  /**
   * True only after saving has ended, for savedStart <= offset < savedEnd.
   */
  public boolean isInSavedRange( int offset ){
    return ( savedStart > -1 && offset >= savedStart && offset < savedEnd);
  }
  
  public void writeTo( OutputStream dataOutput )throws IOException{
    tagStack.write( dataOutput );
  }
  
  public String toString(){
    return tagStack.toString();
  }
}

package com.g.a.layout;

import com.app.core.log.Logger2;

import java.util.Vector;

/**
 * Represents a line of the page: its vertical position and extent, and the index (nextLineIndex) of the
 * first element of the page following this line in the vector of layout elements.
 */
public class TextLine {
	/**
	 * This value is used to position the line on the screen : it is the top of the 
	 * line. 
	 */
	private int startPosition = -1;
	/**
	 * This value gives the relative End position of the line in relation to the
	 * startPosition e.g. it's a size in pixels
	 * To determine the absolute end position of the line on the screen, one use this attribute 
	 * in such way : [startPosition + endPosition]
	 */
	private int endPosition = -1; 

	private int leftOffset = -1;

	private int rightOffset = -1;
	
	private boolean endsParagraph = false;

	/**
	 * Index of the first element in the table of page elements , following this line.
	 */
	private int nextLineIndex = -1;
	/**area attached to this line. May be null. */
	private TableElement area;

	/**
	 * -1 until set; trimBefore adds this count to the line's top and height when testing whether
	 * the line fits.
	 */
	private int elementCount = -1;
	
	private int trailingSpace = -1;
	
	public TextLine(int startPosition, int endPosition, int leftOffset, int rightOffset, int nextLineIndex, int elementCount, int trailingSpace) {
   		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.leftOffset = leftOffset;
		this.rightOffset = rightOffset;
		this.nextLineIndex = nextLineIndex;
		this.elementCount = elementCount;
		this.trailingSpace = trailingSpace;
		// The index must be positive, since a line must hold at least element 0; a bad value is
		// only logged.
		Logger2.logIf(Logger2.LEVEL_ERROR, this.nextLineIndex <= 0, "Invalid value for the index of the first element of next line:" + this.nextLineIndex);
	}
	
	/**
	 * @return the elementCount
	 */
	public int getElementCount() {
		return this.elementCount;
	}
	
	public int getTrailingSpace() {
		return this.trailingSpace;
	}
	
	/**
	 * @param elementCount to set
	 */
	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	/**
	 * @return the startPosition
	 */
	public int getStartPosition() {
		return this.startPosition;
	}

	/**
	 * @param startPosition 
	 * (the top of the line on the screen)
	 */
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * @return the endPosition
	 */
	public int getEndPosition() {
		return this.endPosition;
	}

	/**
	 * @param endPosition 
	 * (This value gives the relative End position of the line in relation to the
	 * startPosition e.g. it's a size in pixels. 
	 * To determine the absolute end position of the line on the screen, one uses this attribute 
	 * in such way : [startPosition + endPosition]
	 */
	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * @return the leftOffset
	 */
	public int getLeftOffset() {
		return this.leftOffset;
	}

	/**
	 * @param leftOffset 
	 */
	public void setLeftOffset(int leftOffset) {
		this.leftOffset = leftOffset;
	}

	/**
	 * @return the rightOffset
	 */
	public int getRightOffset() {
		return this.rightOffset;
	}

	/**
	 * @param rightOffset 
	 */
	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}

	/**
	 * @return the endsParagraph
	 */
	public boolean endsParagraph() {
		return this.endsParagraph;
	}

	/**
	 * @param endsParagraph
	 */
	public void setEndsParagraph(boolean endsParagraph) {
		this.endsParagraph = endsParagraph;
	}

	/**
	 * @return Returns the nextLineIndex.
	 */
	public int getNextLineIndex() {
		return nextLineIndex;
	}

	/**
	 * @param nextLineIndex 
	 * (Index of the first element in the table of page elements , following this line,
	 * it must be greater than 0)
	 */
	public void setNextLineIndex(int nextLineIndex) {
		this.nextLineIndex = nextLineIndex;
		Logger2.logIf(Logger2.LEVEL_ERROR, this.nextLineIndex <= 0, "Invalid value for the index of the first element of next line:" + this.nextLineIndex);
	}

	
	/**
	 * @return the index of the previous element
	 */
	public int findPreviousIndex(Vector pageObjects) {
    	int prevInsertionIndex = 0; 
    	LayoutElement prev = null;
        int pageObjectsSize=pageObjects.size();
    	
		// If the next-line index is out of range, the last element of the vector is used; a
		// vertical or empty element just before the next line is skipped by one.
		if (nextLineIndex - 1 < pageObjectsSize && nextLineIndex - 1 >= 0)
        {
        	prev = (LayoutElement)pageObjects.elementAt((nextLineIndex - 1));
        	if (prev.isVertical() || prev.isEmpty())
        		prevInsertionIndex = nextLineIndex-2;
        	else
        		prevInsertionIndex = nextLineIndex - 1; 
        }
    	else
    		prevInsertionIndex = pageObjectsSize - 1;
    	
        // Clamped so an index of 1 with a skipped element gives 0, not -1.
        if (prevInsertionIndex < 0) 
            prevInsertionIndex = 0; 
		return prevInsertionIndex;
	}

	/**
	 * Set the area of the line. It is not set by default, e.g. if there is no area, it has the value 'null'.
	 * @param area
	 */
	public void setArea(TableElement area){
		this.area = area;
	}

	/**
	 * Get the area of the line. 
	 * @return area to get
	 */
	public TableElement getArea(){
		return this.area;
	}

	/**
	 * @return true if the line contains an area, else false
	 */
	public boolean hasArea(){
		return area != null;
	}

};

package com.g.a.layout;

/**
 * A place in the book: a position and an offset at that position.
 */
public class CacheEntry {
    /**position in the book*/
    public int pos;
    
    /**offset at that position*/
    public int offset;
}

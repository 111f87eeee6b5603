package com.g.a.layout;

import com.app.core.log.Logger2;

/**
 * Circular cache of navigation steps. Each step is stored as a pair of entries:
 * the source position and offset, followed by the destination position and offset
 * reached from it, so that a known move can be looked up instead of recomputed.
 */
public class NavigationCache {
    
    private CacheEntry []entries;
    private int head;
    private int count;
    private int capacity;
    
    /**
     * Create the circular array.
     * 
     * @param capacity maximum number of stored steps
     */
    public NavigationCache (int capacity) {
        this.capacity = capacity;
        // Two slots per step: the source at an even index, the destination right after it.
        this.entries = new CacheEntry[capacity*2];
        clear();
    }// constructor
    
    /**
     * Returns the number of stored steps.
     */
    public int size() {
        return count;
    }
    
    /**
     * Forget all stored steps.
     */
    public void clear () {
        count = 0;
        head = -1;
    }
    
    /**
     * Store a step from a source place to a destination place.
     * 
     * @param srcPosition
     * @param srcOffset
     * @param dstPosition
     * @param dstOffset
     */
    public void push (int srcPosition, int srcOffset, int dstPosition, int dstOffset) {
        // head always points at the newest step and wraps to 0 past the end; an empty cache also
        // restarts at 0.
        if(head >= entries.length - 2 || count == 0) {
            head = 0; //reset to the beginning of the array
        } else {
            head+=2;
        }// if
        
        if (entries[head] == null) 
            entries[head] = new CacheEntry();
        
        if (entries[head + 1] == null) 
            entries[head + 1] = new CacheEntry();

        entries[head].pos     = srcPosition;
        entries[head].offset  = srcOffset;
        entries[head + 1].pos = dstPosition;
        entries[head + 1].offset = dstOffset;
        // count stops at capacity; after that the oldest step is overwritten.
        count = Math.min(count + 1, capacity);
    }// push
    
    /**
     * Look up the destination stored for a source place, newest steps first.
     * 
     * @param srcPosition
     * @param srcOffset
     * @return a copy of the destination if found, otherwise null
     */
    public CacheEntry findAfter (int srcPosition, int srcOffset ) {
        Logger2.assertTrue(count <= entries.length / 2, "NavigationCache is corrupted");
    
        CacheEntry result = null;
        // A negative source position is never looked up.
        if (count > 0 && srcPosition >= 0) {
            int c = 0;
            boolean found = false;
            // Newest first: walk back from head to 0, then, if the cache is full, from the end of
            // the array down to just past head.
            for(c = head; c >= 0; c -= 2) {
                if (entries[c].pos == srcPosition && entries[c].offset == srcOffset) {
                   found = true;
                   break;
                }
            }
            
            // when the cache is full, older steps also sit after head
            if(found == false && count == capacity) {
                for(c = entries.length - 2; c > head; c -= 2) {
                    if (entries[c].pos == srcPosition && entries[c].offset == srcOffset) {
                       found = true;
                       break;
                    }
                }
            }
            
            if(found) {
                result = new CacheEntry();
                result.pos = entries[c + 1].pos;
                result.offset = entries[c + 1].offset;
            }// if
        }
        
        return result;
    }// findAfter
}

/*
 * Maps text positions to 1-based records of one fixed size: with size 4096, position 5000 is
 * record 2, starting at 4096.
 */
package com.amazon.book.text.paging;

public class FixedPageIndex implements PageIndex {

    private short pageSize;

    FixedPageIndex(short pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int pageOf(int i) {
        return i/pageSize + 1;
    }

    @Override
    public int offsetOf(int i) {
        return (i-1)*pageSize;
    }
    
}

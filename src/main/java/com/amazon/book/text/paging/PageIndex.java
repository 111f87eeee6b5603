package com.amazon.book.text.paging;

/**
 * Both directions count records from 1, the same numbers used to read them from the archive.
 */
public interface PageIndex {
    // text record number that holds the given text position
    public int pageOf(int position);
    // text position at which the given text record starts
    int offsetOf(int page);
}

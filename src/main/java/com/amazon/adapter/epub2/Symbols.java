package com.amazon.adapter.epub2;

/**
 * Shared separators; metric keys are built by joining parts with DOT.
 */
public class Symbols {

    /** Public dot(.) operator used for the concatenation. */
    public static final String DOT = ".";
    
    /** Public single quote(') used for the concatenation. */
    public static final String QUOTE = "'";
}

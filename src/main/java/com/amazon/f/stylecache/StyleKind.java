/*
 * Style kinds carried in StyleCacheKey; UNKNOWN is written as an empty field.
 */
package com.amazon.f.stylecache;

public enum StyleKind {
    PARA,
    CHAR,
    UNKNOWN
}

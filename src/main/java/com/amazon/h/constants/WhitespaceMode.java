/*
 * Names three whitespace collapsing modes, ranging from collapsing all whitespace to collapsing
 * nothing.
 */
package com.amazon.h.constants;

public enum WhitespaceMode {
    WHITESPACE_COLLAPSE_ALL,
    WHITESPACE_COLLAPSE_SPACE_TAB,
    WHITESPACE_COLLAPSE_NOTHING;
}

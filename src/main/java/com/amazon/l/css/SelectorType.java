/*
 * Names the selector kinds: by ID, by class, or the default case.
 */
package com.amazon.l.css;

public enum SelectorType {
    ID,

    CLASS,

    DEFAULT;
}

/*
 * Distinguishes a reference made by name from one made by URL.
 */
package com.amazon.l.css;

public enum ReferenceType {
    NAME,
    URL;
}

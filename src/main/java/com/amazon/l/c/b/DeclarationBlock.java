/*
 * Contract for a set of named CSS values: adding values, a map view, compact serialization, debug
 * text and a content hash.
 */
package com.amazon.l.c.b;

import java.util.Map;

import com.amazon.css.value.CssValue;

public interface DeclarationBlock {

    String toString();

    String serialize(boolean omitBraces);

    boolean equals(Object other);

    Map<String, CssValue> getDeclarations();

    void put(String name, CssValue value);

    int computeHash();

}

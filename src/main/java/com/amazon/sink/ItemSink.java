/*
 * Container that accepts items, removes them and reports whether it is empty.
 */
package com.amazon.sink;

import com.amazon.css.exception.CssException;

/**
 * Simple sink for depositing items.
 */
public interface ItemSink
{
    public void push(Object item) throws CssException;
    public void remove(Object item) throws CssException;
    boolean isEmpty();
}

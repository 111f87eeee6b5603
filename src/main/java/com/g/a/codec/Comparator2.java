/*
 * Two-object ordering for ArraySorter, where a positive result means the first sorts after the
 * second.
 */
package com.g.a.codec;

public interface Comparator2
{

    public abstract int compare(Object obj, Object obj1);

    public abstract boolean equals(Object obj);
}

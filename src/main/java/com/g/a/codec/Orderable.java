/*
 * Self-comparison for ArraySorter, where a positive result means this element sorts after the
 * argument.
 */
package com.g.a.codec;

public interface Orderable
{

    public abstract int compareTo2(Object obj);
}

/*
 * A mutable pair of ints, start and end, both set by the constructor.
 */
package com.g.a.layout;

public class Range2 {
    int start;
    int end;
    public Range2(int s, int e) {
        start = s;
        end = e;
    }// Range2
}

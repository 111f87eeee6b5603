/* Stand-in for the Ion library's span given as offsets into the input (see Span). */
package com.amazon.ion;

public interface OffsetSpan extends Span {
    long getStartOffset();
    long getFinishOffset();

    default long a() { return getStartOffset(); }
}

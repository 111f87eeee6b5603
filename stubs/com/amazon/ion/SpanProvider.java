/* Stand-in for the Ion library's reader facet that tells the span of the current value (see Span). */
package com.amazon.ion;

public interface SpanProvider {
    Span currentSpan();
}

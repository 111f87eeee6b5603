/* Stand-in for the Ion library's span: where a value stands in its input (see IonValue). */
package com.amazon.ion;

public interface Span {
    <T> T asFacet(Class<T> facetType);
}

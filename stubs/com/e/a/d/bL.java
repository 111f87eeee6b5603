/* Stand-in: Guava's Multiset under its short name, for its Entry (a_2, whose a() is the element). */
package com.e.a.d;

import com.google.common.collect.Multiset;

public interface bL<E> extends Multiset<E> {

    interface a_2<E> extends Multiset.Entry<E> {

        default E a() {
            return getElement();
        }
    }
}

/* Stand-in: HTMLParser's Tag under its short name, with the members the callers use. */
package org.e;

import org.e.k.i;

public interface h_2 extends b_2 {

    /** Sets an attribute. */
    void a(String name, String value);

    /** Sets the children. */
    void a(i children);

    /** An attribute's value, or null. */
    String b(String name);

    /** Removes an attribute. */
    void c(String name);

    /** The tag's name, in upper case. */
    String o();

    /** Whether this is an end tag. */
    boolean r();
}

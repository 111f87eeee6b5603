/* Stand-in: HTMLParser's Node under its short name, with the members the callers use: g() gives
 * the node's children. The parser's own nodes are seen through org.e.k.i. */
package org.e;

import org.e.k.i;

public interface b_2 {

    i g();
}

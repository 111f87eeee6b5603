/* Stand-in: HTMLParser's NodeFilter under its short name. */
package org.e;

import org.htmlparser.NodeFilter;

public interface d_2 extends NodeFilter {
}

/* Stand-in: HTMLParser's TextNode under its short name. */
package org.e.f;

import org.e.b_2;
import org.e.k.i;
import org.htmlparser.nodes.TextNode;

public class d_2 extends TextNode implements b_2 {

    public d_2(String text) {
        super(text);
    }

    public i g() {
        return null;
    }
}

/* Stand-in: HTMLParser's ParserException under its short name. */
package org.e.k;

import org.htmlparser.util.ParserException;

public class k extends ParserException {

    public k(ParserException cause) {
        super(cause.getMessage(), cause);
    }
}

/* Stand-in: HTMLParser's Parser under its short name; hands on to HTMLParser. */
package org.e;

import org.e.k.i;
import org.e.k.k;
import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

public class e_2 {

    private final Parser parser;

    public e_2(String resource) throws k {
        try {
            parser = new Parser(resource);
        } catch (ParserException e) {
            throw new k(e);
        }
    }

    /** Sets the encoding the page is read in. */
    public void c(String encoding) throws k {
        try {
            parser.setEncoding(encoding);
        } catch (ParserException e) {
            throw new k(e);
        }
    }

    /** Parses the page into its top-level nodes, those that pass the filter (all for null). */
    public i a(d_2 filter) throws k {
        try {
            return i.of(parser.parse(filter));
        } catch (ParserException e) {
            throw new k(e);
        }
    }
}

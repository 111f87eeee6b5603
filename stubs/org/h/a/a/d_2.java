/* Stand-in: json-simple's ParseException under its short name. */
package org.h.a.a;

import org.json.simple.parser.ParseException;

public class d_2 extends ParseException {

    public d_2(int position, int errorType, Object unexpectedObject) {
        super(position, errorType, unexpectedObject);
    }
}

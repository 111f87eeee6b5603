/* Stand-in: json-simple's JSONValue under its short name; objects and arrays it parses come out
 * as the short-named d_2 and b_2. */
package org.h.a;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class f extends JSONValue {

    private static final ContainerFactory SHORT_NAMES = new ContainerFactory() {
        public Map createObjectContainer() {
            return new d_2();
        }

        public List creatArrayContainer() {
            return new b_2();
        }
    };

    public static Object b(String s) throws org.h.a.a.d_2 {
        try {
            return new JSONParser().parse(s, SHORT_NAMES);
        } catch (ParseException e) {
            throw new org.h.a.a.d_2(e.getPosition(), e.getErrorType(), e.getUnexpectedObject());
        }
    }
}

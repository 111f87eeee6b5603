/* Stand-in: one token of an option's value, as the option parser splits it: at each comma, the
 * way JCommander's default splitter does. */
package com.selector.params;

import java.util.ArrayList;
import java.util.List;

public final class ParsedToken {

    private final String text;

    private ParsedToken(String text) {
        this.text = text;
    }

    public static List<ParsedToken> tokenize(Object value) {
        List<ParsedToken> tokens = new ArrayList<>();
        for (String part : String.valueOf(value).split(",")) {
            tokens.add(new ParsedToken(part));
        }
        return tokens;
    }

    @Override
    public String toString() {
        return text;
    }
}

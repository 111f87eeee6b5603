/* Stand-in: the option parser's splitter of one option's value into tokens. */
package com.selector.params;

import java.util.List;

public interface Parser2 {

    List<ParsedToken> parse(Object value);
}

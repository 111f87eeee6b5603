package com.a.a.parser;

import com.selector.params.ParsedToken;
import com.selector.params.Parser2;

import java.util.List;

/**
 * A parser implementation that turns a single parameter into a list of tokens.
 */
public class ListParser implements Parser2 {
    /**
     * Delegates all splitting to ParsedToken.tokenize, so this parser adds no rules of its own
     * about how the value is split.
     */
    @Override
    public List<ParsedToken> parse(Object value) {
        return ParsedToken.tokenize(value);
    }
}

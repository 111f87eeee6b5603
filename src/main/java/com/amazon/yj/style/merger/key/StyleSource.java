/*
 * Pairs a StyleKey built from key with the name s. The constructor declares
 * CheckedLoggingException, so callers must handle it.
 */
package com.amazon.yj.style.merger.key;

import com.amazon.error.CheckedLoggingException;

public class StyleSource
{
    public StyleSource(String key,String s) throws CheckedLoggingException {
        parsedStyle = new StyleKey(key);
        name = s;
    }

    public StyleKey getParsedStyle()
    {
        return parsedStyle;
    }

    public String getName()
    {
        return name;
    }

    private StyleKey parsedStyle = null;
    private String name = null;
}

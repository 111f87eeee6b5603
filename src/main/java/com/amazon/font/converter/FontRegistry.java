/*
 * Keeps font lookup state per URL in three parts: a map from font URL to its FontSource, a
 * separate list of whitelisted URLs, and the shared FontDigestRegistry rules. The rules stay null
 * until setRules is called.
 */
package com.amazon.font.converter;

import com.amazon.font.config2.FontDigestRegistry;
import com.amazon.unicode.charmap.FontSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontRegistry
{
private Map<String, FontSource> fonts;

private ArrayList<String> whitelist;

private FontDigestRegistry rules;

public FontRegistry()
{
    fonts = new HashMap<String, FontSource>();
    whitelist = new ArrayList<String>();
}

public void addToWhitelist(String url)
{
    // Because this is a list, adding a URL twice stores it twice, but isWhitelisted only tests
    // membership.
    whitelist.add(url);
}

public boolean isWhitelisted(String url)
{
    return whitelist.contains(url);
}

public FontDigestRegistry getRules()
{
    return rules;
}

public void setRules(FontDigestRegistry rules)
{
    this.rules = rules;
}

public void addFont(String url, FontSource source)
{
    // A second put for the same URL replaces the earlier source.
    fonts.put(url, source);
}

public FontSource getFont(String url)
{
    // Returns null for a URL that was never added.
    return fonts.get(url);
}
}

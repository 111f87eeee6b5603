package com.amazon.kcfpositionmapcreator.util;

import com.amazon.kcfpositionmapcreator.html.HtmlTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers over the content of both sides of a position map: the removed-content flags of an
 * entry, and the tags of a MOBI skeleton.
 */
public final class ContentHelpers {

    private static final Pattern TAG = Pattern.compile("<([^<>]*)>");

    private ContentHelpers() {
    }

    /**
     * Whether flag 2 of an entry's removed-content type is set.
     */
    public static boolean isFlag2Set(int removedType) {
        return (removedType & 2) != 0;
    }

    /**
     * Whether flag 4 of an entry's removed-content type is set: the content was removed.
     */
    public static boolean isFlag4Set(int removedType) {
        return (removedType & 4) != 0;
    }

    /**
     * The tag that starts at offset of the HTML, or null when no tag starts there. The tag text
     * handed to HtmlTag leaves out the slashes of close and self-closing tags.
     */
    public static HtmlTag parseTagAt(String html, int offset) {
        Matcher matcher = TAG.matcher(html).region(offset, html.length());
        if (!matcher.lookingAt()) {
            return null;
        }
        return HtmlTag.parse(matcher.group(), matcher.group(1).replaceAll("^\\s*/|/\\s*$", "").trim());
    }
}

package com.amazon.kcfpositionmapcreator.util;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kcfpositionmapcreator.html.HtmlTag;
import com.amazon.kcfpositionmapcreator.model.PropertyKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers over the content of both sides of a position map: the properties of YJ containers, the
 * removed-content flags of an entry, and the tags of a MOBI skeleton.
 */
public final class ContentHelpers {

    /**
     * Matches one tag with no angle brackets inside it; the first group is the text between the
     * brackets.
     */
    private static final Pattern TAG = Pattern.compile("<([^<>]*)>");

    private ContentHelpers() {
    }

    /**
     * Whether flag 2 of an entry's removed-content type is set.
     */
    public static boolean isFlag2Set(int removedType) {
        // Bit value 2; for example, a removed type of 6 sets both this flag and flag 4.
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
        // The region plus lookingAt anchor the match at offset, so a tag that starts further on is
        // not found.
        Matcher matcher = TAG.matcher(html).region(offset, html.length());
        if (!matcher.lookingAt()) {
            return null;
        }
        // For example, "</p>" and "<br />" give "p" and "br"; the full tag text is passed as well,
        // unchanged.
        return HtmlTag.parse(matcher.group(), matcher.group(1).replaceAll("^\\s*/|/\\s*$", "").trim());
    }

    /**
     * The book's key of a conversion property, by its namespace and name.
     */
    public static KafRegistry keyFor(PropertyKey key) throws KafException {
        return NativeLibrary.getInstance().getBookFactory().createNode(key.getNamespace(), key.getName());
    }

    /**
     * The container that holds the pages of a section.
     */
    public static Page getSectionContainer(SectionApi section) {
        return section.getFirstContainer();
    }

    /**
     * Whether the container is laid out as an illustrated layout, whose content the map leaves
     * out.
     */
    public static boolean hasIllustratedLayoutContent(Page container, DocumentModel book) throws KafException {
        // Any value of the property, whatever it holds, counts as illustrated layout.
        return container.getProperty(book.getBackup().forProperty(KfxProperty.IllustratedLayout)) != null;
    }
}

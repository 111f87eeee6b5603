/*
 * Maps an SVG tag name to a new converter for ElementConverter.convertChildren, which skips any
 * child for which this returns null. Each call builds a fresh instance bound to the given context.
 * "g", "svg" and "span" all use the group converter, which creates no shapes of its own; they
 * differ only in the tag string passed to it.
 */
package com.amazon.svg.converter.element;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.svg.convert.DocumentContext;

import e.o;

/**
 * Instantiate an ElementConverter based on a given tag.
 */
public final class ElementConverterFactory {

    private ElementConverterFactory() {
    }

    /**
     * Creates an ElementConverter for the given SVG tag.
     *
     * @param aTag Tag to translate.
     * @param aContext Document context.
     *
     * @return ElementConverter instance if known tag, null otherwise.
     */
    public static ElementConverter create(String aTag, @o DocumentContext aContext) {
        if (aContext == null) {
            throw new NullPointerException("aContext is marked non-null but is null");
        }
        // A null tag makes this string switch throw NullPointerException before anything is
        // logged.
        switch (aTag) {
            case "defs": {
                return new DefsElementConverter(aContext);
            }
            case "path": {
                return new PathElementConverter(aContext);
            }
            case "use": {
                return new UseElementConverter(aContext);
            }
            case "g": {
                return new GroupElementConverter(aContext, "");
            }
            case "svg": {
                return new GroupElementConverter(aContext, "svg");
            }
            case "span": {
                return new GroupElementConverter(aContext, "span");
            }
            case "rect": {
                return new RectElementConverter(aContext);
            }
            case "line": {
                return new LineElementConverter(aContext);
            }
            case "ellipse": {
                return new EllipseElementConverter(aContext);
            }
            case "text": {
                return new TextElementConverter(aContext);
            }
        }

        // Reached for every tag without a case above; the null return makes the caller drop this
        // child and its whole subtree.
        LogShortcuts.log(MessageCode.YJSVGTOKVG_UNKNOWN_TAG_IN_SVG);
        return null;
    }
}

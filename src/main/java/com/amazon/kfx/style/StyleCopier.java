/*
 * Creates a new named style from a factory and copies the descriptor properties of a source style
 * into it, optionally skipping properties by name. The four overloads funnel into the
 * factory-based copyStyleExcluding. The DocumentModel variants obtain the factory through
 * getModelFactory, and the copyStyle variants pass a null exclusion set. Each overload throws a
 * NullPointerException for a null required argument before delegating.
 */
package com.amazon.kfx.style;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.value.PropertyMap;

import lombok.NonNull;

import java.util.Set;

public final class StyleCopier {
    /**
     * Passes null for the exclusion set, so every property of srcStyle is copied into the new
     * style.
     */
    public static ViewSource copyStyle(@NonNull ViewSource srcStyle, @NonNull String styleName, @NonNull DocumentModel document) {
        if (srcStyle == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        }
        if (styleName == null) {
            throw new NullPointerException("aStyleName is marked non-null but is null");
        }
        if (document == null) {
            throw new NullPointerException("aYJDocument is marked non-null but is null");
        }
        return copyStyleExcluding(srcStyle, styleName, null, document);
    }

    /**
     * The document is used only to obtain its model factory; excludeStyles may be null.
     */
    public static ViewSource copyStyleExcluding(@NonNull ViewSource srcStyle, @NonNull String styleName, Set<String> excludeStyles, @NonNull DocumentModel document) {
        if (srcStyle == null) {
            throw new NullPointerException("kfxStyleToCopy is marked non-null but is null");
        }
        if (styleName == null) {
            throw new NullPointerException("styleName is marked non-null but is null");
        }
        if (document == null) {
            throw new NullPointerException("aDocument is marked non-null but is null");
        }
        return copyStyleExcluding(srcStyle, styleName, excludeStyles, document.getModelFactory());
    }

    public static ViewSource copyStyle(@NonNull ViewSource srcStyle, @NonNull String styleName, @NonNull BookFactory factory) {
        if (srcStyle == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        }
        if (styleName == null) {
            throw new NullPointerException("aStyleName is marked non-null but is null");
        }
        if (factory == null) {
            throw new NullPointerException("aObjectFactory is marked non-null but is null");
        }
        return copyStyleExcluding(srcStyle, styleName, null, factory);
    }

    /**
     * The result is the object factory.createStyle produces for styleName, filled with properties
     * read from the source descriptor.
     */
    public static ViewSource copyStyleExcluding(@NonNull ViewSource srcStyle, @NonNull String styleName, Set<String> excludeStyles, @NonNull BookFactory factory) {
        if (srcStyle == null) {
            throw new NullPointerException("aSrcStyle is marked non-null but is null");
        }
        if (styleName == null) {
            throw new NullPointerException("aStyleName is marked non-null but is null");
        }
        if (factory == null) {
            throw new NullPointerException("styleManager is marked non-null but is null");
        }
        ViewSource newStyle = factory.createStyle(styleName);
        PropertyMap newDescriptor = newStyle.getDescriptor();
        PropertyMap srcDescriptor = srcStyle.getDescriptor();
        // Copy every property of the source style except the excluded ones
        for (PropertyKey key : srcDescriptor.getKeys()) {
            // Exclusion matches on key.getName(). With a null set every key is copied, and an
            // empty set behaves the same way.
            if (excludeStyles == null || !excludeStyles.contains(key.getName())) {
                newDescriptor.setProperty(key, srcDescriptor.getProperty(key));
            }
        }
        return newStyle;
    }
}

/*
 * Splits one source style into two newly created paragraph styles. Text-alignment properties go to
 * the before style and all other properties to the after style, except that for a container
 * classified as math everything goes to after. A null source leaves both getters returning null
 * and makes applyStyles do nothing. Each applyStyles call copies into the same before and after
 * styles, so repeated calls add properties to them.
 */
package com.amazon.yj.view.style;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.merger.shorthand.IdGenerator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class to allow application of a style to a view and separate the
 * 'before' and 'after' sources off so that they can be applied individually to
 * elements.
 */
public class StyleApplier {

    private ViewSource before;
    private ViewSource after;
    private ViewSource source;
    /**
     * Keys routed to the before style; at present the only member is TEXT_ALIGNMENT.
     */
    private static final Set<PropertyKey> alignedProperties = Collections.unmodifiableSet(new HashSet<PropertyKey>() {

        {
            add(PropertyKey.TEXT_ALIGNMENT);
        }
    });

    public StyleApplier(final ViewSource source, final DocumentModel documentModel) {
        this.before = null;
        this.after = null;
        this.source = null;

        this.source = source;

        if (this.source == null) {
            return;
        }

        String styleName = this.source.getName();

        // Each call to formatParagraph builds its own key with a separately requested IdGenerator
        // id, so before and after are created from two separately formatted names.
        this.before = documentModel.getModelFactory().createStyle(formatParagraph(styleName));
        this.after = documentModel.getModelFactory().createStyle(formatParagraph(styleName));
    }

    public void applyStyles(final Container2 container) {

        if (this.source == null) {
            return;
        }

        PropertyMap properties = this.source.getDescriptor();

        if (properties == null) {
            return;
        }

        List<PropertyKey> keys = properties.getKeys();
        boolean isMath = hasMathClass(container);

        for (PropertyKey key : keys) {
            // For a math container, alignment stays on the after style together with the rest of
            // its properties.
            if (alignedProperties.contains(key) && !isMath) {
                YjStyleUtils.copyProperty(key, properties, this.before.getDescriptor());
            }
            else {
                YjStyleUtils.copyProperty(key, properties, this.after.getDescriptor());
            }
        }
    }

    public ViewSource getBefore() {

        return this.before;
    }

    public ViewSource getAfter() {

        return this.after;
    }

    private String formatParagraph(final String styleName) {

        String className;
        // A paragraph-kind key with a freshly generated id; it is returned unchanged when the
        // source name cannot be parsed.
        StyleCacheKey styleCacheKey = new StyleCacheKey(StyleKind.PARA, "", IdGenerator.nextId());
        StyleCacheKey globalStyleKey = StyleCacheKey.parse(styleName);
        if (globalStyleKey == null) {
            return styleCacheKey.toString();
        }
        // Only the class name is carried over from the parsed source name; its other parts are not
        // used.
        if ((className = globalStyleKey.getClassName()) != null) {
            styleCacheKey.setClassName(className);
        }

        return styleCacheKey.toString();
    }

    /**
     * Returns true if the container's classification is set to "math".
     *
     * @param container child container
     * @return true if container has math classification
     */
    private boolean hasMathClass(final Container2 container) {

        if (container != null) {
            // Reads the classification from the container's debug info, not its attributes, and
            // compares it case-sensitively with "math".
            PropertyValue2 classification = container.getDebugInfo().getProperty(PropertyKey.CLASSIFICATION);

            if (classification != null && classification.getString().equals("math")) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Chooses how preceding text is found for a container. Item holders get ContainerTextSource, which
 * searches their own children first; every other container, including null, gets
 * ContentListTextSource.
 */
package com.amazon.yj.processing.text;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;

/**
 * Factory class to create TextSource
 *
 */
public final class TextSourceFactory {

    /**
     * Private constructor to prevent instantiation
     */
    private TextSourceFactory() {
    }

    public static TextSource createTextSource(Container2 container) {
        final TextSource source;
        if (container instanceof ItemHolder) {
            source = new ContainerTextSource((ItemHolder) container);
        } else {
            source = new ContentListTextSource(container);
        }
        return source;
    }
}

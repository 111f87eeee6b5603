package com.amazon.adapter.common.callback;

import com.amazon.h.constants.ConversionResult;

/**
 * Abstraction over a source that can provide content
 */
public interface ContentSource {
    /**
     * Provides the content
     * @return The result of the conversion
     */
    ConversionResult getContent();

    /**
     * Provides the content
     * @param force
     *            A flag for whether or not the conversion is forced
     * @return The result of the conversion
     */
    ConversionResult getContentWithOption(boolean force);
}

package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.wrapper.Dimension;

/**
 * Writes out a dimension in the form of name|value.
 */
public class DimensionWriter {

    /**
     * Writes out a dimension in the name|value form delimited by a
     * pipe character.
     */
    public StringBuilder appendDimension(final StringBuilder builder, final Dimension dimension) {
        // A null dimension writes nothing; the builder is still returned for chaining.
        if (dimension != null) {
            builder.append(dimension.name).append('|').append(dimension.value);
        }
        return builder;
    }

}

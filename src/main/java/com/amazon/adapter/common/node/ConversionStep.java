package com.amazon.adapter.common.node;

import com.amazon.error.CheckedLoggingException;
import com.amazon.reader.book.navigation.shape.api.ShapeList;

/**
 * A conversion step applied to a shape list.
 */
public interface ConversionStep {
    
    /**
     * Changes the shape list in place; failures are reported as a CheckedLoggingException.
     */
    void apply(ShapeList shapeList) throws CheckedLoggingException;
    
}

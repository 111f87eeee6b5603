/*
 * A rule adjusts one conversion message given the input's document format.
 */
package com.amazon.validation2;

import com.amazon.logging.ConversionMessage;
import com.amazon.logging.DocumentFormat;

public interface ValidationRule
{
    public abstract void apply(DocumentFormat type, ConversionMessage message);
}

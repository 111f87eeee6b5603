/*
 * Resolves a URI in the context of a DocumentModel and ConversionSettings into ElementAttributes;
 * the second overload also receives an asset id, and either may fail with CheckedLoggingException.
 */
package com.amazon.svg.element;

import com.amazon.error.CheckedLoggingException;
import com.amazon.svg.attribute.ElementAttributes;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.DocumentModel;

public interface ElementResolver {
   ElementAttributes resolve(DocumentModel document, String uri, ConversionSettings settings) throws CheckedLoggingException;

   ElementAttributes resolve(DocumentModel document, String uri, ConversionSettings settings, String assetId) throws
                                                                                                              CheckedLoggingException;
}

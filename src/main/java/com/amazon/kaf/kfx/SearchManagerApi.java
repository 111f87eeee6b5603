/*
 * Declares a boolean check over a symbol name, a text and a KafRegistry symbol that may throw
 * KafException; matches forwards to it unchanged.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** 
 *
 * SearchManagerApi- Matches property symbols by name.
 * 
 */
public interface SearchManagerApi {
	
	boolean createIndex(final String symname, final String text, final KafRegistry symbol) throws KafException;

	default boolean matches(final String symname, final String text, final KafRegistry symbol) throws KafException { return createIndex(symname, text, symbol); }

	void dispose();
	
}

package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** 
 *
 * PropertyMatcher- Matches property symbols by name.
 * 
 */
public interface PropertyMatcher {
	
	/**
	 * Checks a symbol against a symbol name and a text.
	 */
	boolean matches(final String symname, final String text, final KafRegistry symbol) throws KafException;
	
}

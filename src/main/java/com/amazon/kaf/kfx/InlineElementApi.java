package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * Create child pages under a container
 * </p>
 *
 */
public interface InlineElementApi {

	/**
	 * Each call makes a new child page under the parent this factory was created for.
	 */
	Page getEmbeddedContainer() throws KafException;

	/**
	 * create only calls getEmbeddedContainer and declares the same KafException.
	 */
	default Page create() throws KafException { return getEmbeddedContainer(); }

	void dispose();

}

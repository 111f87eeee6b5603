package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * Maintain native navigation lists keyed by type
 * </p>
 *
 */
public interface SequenceRegistry {

	/**
	 * Sequences are keyed by navigation type, so each type has at most one entry.
	 */
	boolean contains(final StyleEnums.NavigationType type);

	/**
	 * The key is taken from the sequence itself; no type is passed in.
	 */
	void register(final ContentSequence seq) throws KafException;

	ContentSequence get(final StyleEnums.NavigationType type);

	void unregister(final StyleEnums.NavigationType type) throws KafException;

}

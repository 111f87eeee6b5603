package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 * An entity whose values are stored in slots keyed by registry entries.
 */
public interface SlotMap extends Entity {
	PropertyValueApi getSlot(KafRegistry key);

	void putSlot(KafRegistry key, PropertyValueApi value) throws KafException;

	/**
	 * Keys are returned as strings, not registry entries.
	 */
	java.util.List<String> getKeys();

	void clearSlot(KafRegistry key);

	/** The slot under a property id (see PropertyFactory.getSymbol). */
	PropertyValueApi getSlot(long id);
}

/*
 * Declares an Entity that holds named child fragments keyed by KafRegistry and one root position.
 * put, setPosition and getTarget are defaults that forward to addChild, addItem and getRoot, so
 * those three abstract methods alone decide their behaviour.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface ContentContainer extends Entity {

	void addChild(KafRegistry name, PropertyValueApi fragment) throws KafException;

	java.util.List<KafRegistry> getChildren();

	PositionApi getRoot();

	void addItem(PositionApi position) throws KafException;

	PropertyValueApi getChildSlot(KafRegistry name);

	void removeChild(KafRegistry key);

	/**
	 * Registers a newly made anchor with its book.
	 */
	default void initializeAnchor() { register(); }

	/**
	 * Does nothing beyond calling the inherited markDirty.
	 */
	default void markReferenced() { markDirty(); }

	default void put(KafRegistry name, PropertyValueApi fragment) throws KafException { addChild(name, fragment); }

	default void setPosition(PositionApi position) throws KafException { addItem(position); }

	default PositionApi getTarget() { return getRoot(); }
}

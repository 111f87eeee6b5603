package com.amazon.kaf.kfx;

/**
 * A book object with an id and an element type that is registered with the book and whose
 * state is marked as it changes.
 */
public interface Entity {

	long getId();

	StyleEnums.ElementType2 getElementType();

	void register();

	/**
	 * markDirty is one of three state marks; markDeleted and markClean are the others.
	 */
	void markDirty();

	void markDeleted();

	void markClean();

	void dispose();
}

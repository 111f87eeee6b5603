/*
 * Declares a table that maps positions and names to long ids and back, adds entries individually
 * or in bulk, removes them by id or name, and gives the ContentContainer at an id. Its defaults
 * forward to indexOf, remove, getItemByIndex, addAll and removeName.
 */
package com.amazon.kaf.kfx;

import java.util.List;

import com.amazon.kaf.error.KafException;

public interface IdTable {
	long size();

	long getIdByName(String back);

	long indexOf(PositionApi root);

	/**
	 * Returns indexOf(position) directly; lookupId and getIdOf are separate abstract methods.
	 */
	default long getPositionIndex(PositionApi position) { return indexOf(position); }

	void remove(long lookup) throws KafException;

	/**
	 * Runs only remove(lookup), so it removes the entry at that id rather than recomputing
	 * anything.
	 */
	default void refreshPositions(long lookup) throws KafException { remove(lookup); }

	long lookupId(PositionApi position) throws KafException;

	PositionApi getItemByIndex(long i);

	default PositionApi getPositionAt(long i) { return getItemByIndex(i); }

	PositionApi getItemById(long marker);

	java.lang.String getNameById(long marker);

	void addName(String name) throws KafException;

	void addAll(List<PositionApi> availableIds) throws KafException;

	/**
	 * Forwards the whole list to addAll in one call.
	 */
	default void addLocations(List<PositionApi> availableIds) throws KafException { addAll(availableIds); }

	ContentContainer getContainer(long origin);

	long count();

	void removeName(java.lang.String name) throws KafException;

	/**
	 * Calls removeName(name) and nothing more, so the name is dropped from the table.
	 */
	default void serializeTo(java.lang.String name) throws KafException { removeName(name); }

	long getIdOf(PositionApi guard);

	void dispose();
}

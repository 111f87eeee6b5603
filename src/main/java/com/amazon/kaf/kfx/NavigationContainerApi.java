/*
 * Declares an ordered list of NavigationUnitApi children with append, indexed insert, bulk append
 * and insert, removal by index, a count, a List view and clear. Each default is an alias that
 * forwards unchanged to one abstract member. setEntries appends through addChildren and does not
 * clear the existing children first.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A NavigationContainerApi is a native list of NavigationUnitApi.
 * 
 */
public interface NavigationContainerApi extends Entity {
	
	void addChild(final NavigationUnitApi node) throws KafException;

	default void add(final NavigationUnitApi node) throws KafException { addChild(node); }
	
	/**
	 * Indexes are long; insert passes the index through as given, with no range check in the
	 * default.
	 */
	void addChildAt(final NavigationUnitApi node, final long index) throws KafException;

	default void insert(final NavigationUnitApi node, final long index) throws KafException { addChildAt(node, index); }

	void addChildren(final List<NavigationUnitApi> nodes) throws KafException;

	default void addAll(final List<NavigationUnitApi> nodes) throws KafException { addChildren(nodes); }

	default void setEntries(final List<NavigationUnitApi> nodes) throws KafException { addChildren(nodes); }
	
	void addChildrenAt(final List<NavigationUnitApi> nodes, final long index) throws KafException;

	default void insertAll(final List<NavigationUnitApi> nodes, final long index) throws KafException { addChildrenAt(nodes, index); }
	
	void removeChildAt(final long index);

	default void remove(final long index) { removeChildAt(index); }
	
	/**
	 * The count is a long, and size returns it as is; a caller that needs an int must narrow it
	 * itself.
	 */
	long getChildrenCount();

	default long size() { return getChildrenCount(); }
	
	List<NavigationUnitApi> getChildren();

	default List<NavigationUnitApi> getNodes() { return getChildren(); }

	default List<NavigationUnitApi> getItems() { return getChildren(); }

	default List<NavigationUnitApi> getEntries() { return getChildren(); }
	
	void clearChildren();

	default void clear() { clearChildren(); }
	
}

/*
 * Declares a tree node that carries a target PositionApi, properties keyed either by KafRegistry
 * or by a numeric id, and ordered children addressed by long index, with links to its parent and
 * previous and next siblings. The defaults each forward to one abstract member with no extra
 * logic. addChild and addChildren are overloaded: the forms without an index append, and the forms
 * with one insert at that index.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A NavigationUnitApi is a positioned node in a tree of layout nodes.
 * 
 */
public interface NavigationUnitApi {
	
	PositionApi getTargetPosition() throws KafException;

	default PositionApi getPosition() throws KafException { return getTargetPosition(); }
	
	void setTargetPosition(final PositionApi position) throws KafException;

	default void setPosition(final PositionApi position) throws KafException { setTargetPosition(position); }

	PropertyValueApi getProperty(final KafRegistry property);

	/** The property under a property id (see PropertyFactory.getSymbol). */
	PropertyValueApi getProperty(final long id);
	
	boolean setProperty(final KafRegistry property, final PropertyValueApi value);

	/**
	 * matches forwards to setProperty and returns its boolean, so it goes through the same call as
	 * a property write.
	 */
	default boolean matches(final KafRegistry property, final PropertyValueApi value) { return setProperty(property, value); }
	
	void addChild(final NavigationUnitApi node) throws KafException;

	default void append(final NavigationUnitApi node) throws KafException { addChild(node); }
	
	void addChild(final NavigationUnitApi node, final long index) throws KafException;

	default void insert(final NavigationUnitApi node, final long index) throws KafException { addChild(node, index); }

	void addChildren(final List<NavigationUnitApi> nodes) throws KafException;

	default void appendAll(final List<NavigationUnitApi> nodes) throws KafException { addChildren(nodes); }

	/**
	 * setChildren forwards to addChildren, which appends the given list; it does not call
	 * clearChildren first.
	 */
	default void setChildren(final List<NavigationUnitApi> nodes) throws KafException { addChildren(nodes); }
	
	void addChildren(final List<NavigationUnitApi> nodes, final long index) throws KafException;

	default void insertAll(final List<NavigationUnitApi> nodes, final long index) throws KafException { addChildren(nodes, index); }
	
	void removeChild(final long index);

	default void removeAt(final long index) { removeChild(index); }
	
	long getChildCount();

	/**
	 * getOffset returns the child count, not a place within the parent: a node with three children
	 * yields 3.
	 */
	default long getOffset() { return getChildCount(); }
	
	List<NavigationUnitApi> getChildren();
	
	NavigationUnitApi getParent();
	
	NavigationUnitApi getPrevious();
	
	NavigationUnitApi getNext();
	
	void clearChildren();

	/**
	 * detach only calls clearChildren; it does not take this node out of its parent.
	 */
	default void detach() { clearChildren(); }
	
	List<KafRegistry> getPropertyNames();

	void dispose();
}

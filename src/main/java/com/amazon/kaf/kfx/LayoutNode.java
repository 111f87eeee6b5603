/*
 * Describes a node in a layout tree that carries a position and keyed properties and can reach its
 * parent, siblings and children. Children are added by append or by insert at a long index, singly
 * or as lists, and removed by index, while detach takes no index and acts on this node itself.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A LayoutNode is a positioned node in a tree of layout nodes.
 * 
 */
public interface LayoutNode {
	
	PositionApi getPosition() throws KafException;
	
	void setPosition(final PositionApi position) throws KafException;

	PropertyValueApi getProperty(final KafRegistry property);
	
	boolean matches(final KafRegistry property, final PropertyValueApi value);
	
	void append(final LayoutNode node) throws KafException;
	
	void insert(final LayoutNode node, final long index) throws KafException;

	void appendAll(final List<LayoutNode> nodes) throws KafException;
	
	void insertAll(final List<LayoutNode> nodes, final long index) throws KafException;
	
	void removeAt(final long index);
	
	long getOffset();
	
	List<LayoutNode> getChildren();
	
	LayoutNode getParent();
	
	LayoutNode getPrevious();
	
	LayoutNode getNext();
	
	void detach();
	
	List<KafRegistry> getPropertyNames();
}

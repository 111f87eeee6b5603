/*
 * Defines an ordered, natively backed list of layout nodes with append, insert at a long index,
 * bulk forms of both, removal by index, clearing, and a size returned as a long.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A ContentSequence is a native list of LayoutNode.
 * 
 */
public interface ContentSequence extends NativeObject {
	
	void add(final LayoutNode node) throws KafException;
	
	void insert(final LayoutNode node, final long index) throws KafException;

	void addAll(final List<LayoutNode> nodes) throws KafException;
	
	void insertAll(final List<LayoutNode> nodes, final long index) throws KafException;
	
	void remove(final long index);
	
	long size();
	
	List<LayoutNode> getNodes();
	
	void clear();
	
}

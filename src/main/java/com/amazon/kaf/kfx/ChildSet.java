package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * ChildSet provides an interface for handling joins between subsets of a
 * containers children.
 * 
 */
public interface ChildSet {
	
	/**
	 * Returns the first range in the set.
	 */
	RangeApi getFirst();
	
	List<RangeApi> getAll();
	
	List<RangeApi> getSelected();
	
	void add(final RangeApi range) throws KafException;
	
	void addAll(final List<RangeApi> range) throws KafException;
	
	/**
	 * Replaces every range with the given list.
	 */
	void replaceAll(final List<RangeApi> range) throws KafException;
	
}

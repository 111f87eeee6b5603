package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PropertyListApi wraps up access to a property list
 * 
 */
public interface PropertyListApi {
	
	void put(final KafRegistry property, final PropertyValueApi val) throws KafException;
	
	PropertyValueApi get(final KafRegistry property);
	
	boolean contains(final KafRegistry property);
	
	List<KafRegistry> keys();
	
	/**
	 * Copies this list into destList across the two models; the boolean reports whether it worked.
	 */
	boolean copyTo(final DocumentModel model, final DocumentModel destModel, final PropertyListApi destList) throws KafException;
}

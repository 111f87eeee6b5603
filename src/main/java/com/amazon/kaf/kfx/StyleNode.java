/*
 * A native node of the style tree that holds properties keyed by KafRegistry, a name, an entry set
 * by name and handle, and a replaceable list of child nodes. getProperty comes in a form with an
 * anchored flag and a form without one.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * The StyleNode interface provides access to a node in the style tree.
 * 
 */
public interface StyleNode extends NativeObject {
	

	void setProperty(final KafRegistry property, final PropertyValueApi value) throws KafException;
	
	PropertyValueApi getProperty(final KafRegistry property, final boolean anchored);
	
	PropertyValueApi getProperty(final KafRegistry property);
	
	String getName();
	
	void setEntry(final String name, final long handle) throws KafException;

	void setChildren(final List<StyleNode> children) throws KafException;
	
	void clear() throws KafException;
	
	List<StyleNode> getChildren();
	
	void setName(final String name) throws KafException;

	List<KafRegistry> getPropertyNames();

}

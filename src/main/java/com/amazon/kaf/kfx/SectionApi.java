package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * SectionApi wraps up access to a section
 */
public interface SectionApi extends NativeObject {
	
	long getId();
	
	String getValueName(final KafRegistry name);
	
	void setValueName(final KafRegistry prop, final String name);
	
	List<ElementBinding> getBindings();
	
	void addBinding(final ElementBinding binding) throws KafException;
	
	void setId(final long id) throws KafException;
	
	Page getPage();
	
	List<KafRegistry> getPropertyNames();
	
	PropertyListApi getProperties();
	
	/**
	 * When pretty is true, the output is laid out to be readable.
	 */
	byte[] toBytes(final boolean pretty);
	
}

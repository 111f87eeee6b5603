/*
 * Wraps a section: its metadata strings keyed by KafRegistry, its PageTemplateApi list, its first
 * container page, its property list, and a byte serialization controlled by a pretty flag. The
 * ValueName, Binding, Page, Properties and toBytes defaults forward unchanged to those calls.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * SectionApi wraps up access to a section
 */
public interface SectionApi extends NativeObject {
	
	/**
	 * getId is redeclared from NativeObject alongside a separate getSectionId, and nothing here
	 * links their values.
	 */
	long getId();
	
	long getSectionId();

	String getMetadata(final KafRegistry name);

	default String getValueName(final KafRegistry name) { return getMetadata(name); }
	
	void setMetadata(final KafRegistry prop, final String name);

	default void setValueName(final KafRegistry prop, final String name) { setMetadata(prop, name); }
	
	List<PageTemplateApi> getPageTemplates();

	default List<PageTemplateApi> getBindings() { return getPageTemplates(); }
	
	void addPageTemplate(final PageTemplateApi binding) throws KafException;

	default void addBinding(final PageTemplateApi binding) throws KafException { addPageTemplate(binding); }
	
	void deletePageTemplate(final long id) throws KafException;

	default void deleteBinding(final long id) throws KafException { deletePageTemplate(id); }
	
	Page getFirstContainer();

	default Page getPage() { return getFirstContainer(); }
	
	List<KafRegistry> getPropertyNames();
	
	PropertyListApi getPropertyList();

	default PropertyListApi getProperties() { return getPropertyList(); }
	
	byte[] serializeToStream(final boolean pretty);

	default byte[] toBytes(final boolean pretty) { return serializeToStream(pretty); }
	
}

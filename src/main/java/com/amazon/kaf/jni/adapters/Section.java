/*
 * Wraps a native section object and forwards every call to private native methods on its handle.
 * Page templates pass through in both directions: they are added by handle and removed by id, and
 * they are read back as an array of handles that becomes a list of PageTemplate wrappers. Metadata
 * is keyed by the registry entry's name string. Lookups that return a single object (first
 * container, property list) give null when native code returns a zero handle.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that usually wraps the chapter or article.
 * 
 * Within a Section there are containers which represent a Page.
 * A Section can also contain PageTemplate which apply to a subset of the pages in
 * the Section.
 * 
 */
public class Section extends JNIHandle implements SectionApi {

	Section(long handle) {
		super(handle);
	}

	@Override
	public long getId() {
		// getId goes through getSectionId, so both return the same native section id.
		return getSectionId();
	}

	/**
	 * Get the element type.
	 * @return returns the type of the reference entity
	 *
	 */
	@Override
	public StyleEnums.ElementType2 getElementType() {
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.toElementName((int) getNativeElementType()).getTypeName());
	}

	/**
	 * Register this element.
	 */
	@Override
	public void register() {
		registerNative();

	}

	/**
	 * Mark this reference as dirty.
	 */
	@Override
	public void markAsDirty() {
		markAsDirtyNative();
	}

	/**
	 * Mark this reference as deleted.
	 */
	@Override
	public void markAsDeleted() {
		markAsDeletedNative();
	}

	/**
	 * Mark this reference as clean.
	 */
	@Override
	public void markAsClean() {
		markAsCleanNative();
	}

	@Override
	public long getSectionId() {
		return getNativeSectionID();
	}

	@Override
	public String getMetadata(KafRegistry ref) {
			// Metadata uses the registry entry's name string as its key, not its native numeric
			// id.
			return getNativeMetadata(ref.getName());
	}

	@Override
	public void setMetadata(KafRegistry ref, String value) {
		setNativeMetadata(ref.getName(), value);
	}

	@Override
	public List<PageTemplateApi> getPageTemplates() {
		// Zero handles in the native array are skipped, so the list can be shorter than the array.
		// An empty array yields an empty list, not null.
		long handles[] =  getNativepageTemplates();
		List<PageTemplateApi> templates = new ArrayList<PageTemplateApi>();
		for(long hdl : handles){
			if(hdl != 0){
				templates.add(new PageTemplate(hdl));
			}
		}
		return templates;
	}

	@Override
	public void addPageTemplate(PageTemplateApi pageTemplate) throws KafException {
		// Only this package's PageTemplate is accepted. Any other PageTemplateApi implementation
		// throws ClassCastException.
		addNativePageTemplate(((PageTemplate)pageTemplate).getHandle());
	}

	@Override
	public void deletePageTemplate(long templateId) throws KafException {
		 // Removal is by template id, not by handle.
		 deleteNativePageTemplate(templateId);

	}

	@Override
	public Page getFirstContainer() {
		// A zero handle means the section has no first container, so the method returns null.
		long handle = getNativeFirstcontainer();
		Container container = null;
		if(handle != 0){
			container = new Container(handle);
		}
		return container;
	}

	@Override
	public List<KafRegistry> getPropertyNames() {
		return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
	}

	@Override
	public PropertyListApi getPropertyList() {
		// Returns null when native code reports no property list (zero handle).
		long handle = getNativePropertyList();
		PropertyList propList = null;
		if(handle != 0){
			propList = new PropertyList(handle);
		}
		return propList;
	}

	@Override
	public byte[]  serializeToStream(boolean flag) {
		// The flag is passed through unchanged, and the serialized bytes come straight from native
		// code.
		return serializeToStreamNative(flag);
	}

        @Override
         public void dispose(){
           deleteNativeObject();
        }
      
      private native void deleteNativeObject();
 
      private native String getNativeID();
      private native long getNativeElementType();
      private native void registerNative();
      private native void markAsDirtyNative();
      private native void markAsDeletedNative();
      private native void markAsCleanNative();
      private native long getNativeFirstcontainer();
      private native void deleteNativePageTemplate(long templateId); 
      private native void addNativePageTemplate(long pageTemplateHandle);
      private  native long[] getNativepageTemplates();
      private native String getNativeMetadata(String name);
      private native void setNativeMetadata(String name, String value);
      private native long getNativeSectionID();
      private native long[] getNativePropertyNames();
      /**
       * This method has no private modifier, so other classes in the package can call it directly.
       */
      native long  getNativePropertyList();
      private native byte[] serializeToStreamNative(boolean flag);
}

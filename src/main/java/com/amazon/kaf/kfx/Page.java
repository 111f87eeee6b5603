/*
 * Declares a content page that is an Entity with an element id, a render type, a parent and
 * sub-pages, and named properties keyed by KafRegistry. Typed views such as text, image, list and
 * style containers come from getters that may throw KafException. Many defaults are pure aliases,
 * so overriding the abstract method they forward to changes every alias at the same time.
 */
package com.amazon.kaf.kfx;

import java.util.List;

import com.amazon.kaf.error.KafException;

public interface Page extends Entity {
	/**
	 * getPosition here and getAnchor at the end both return getElementID.
	 */
	default long getPosition() { return getElementID(); }

	long getElementID();

	StyleEnums.RenderType getContainerType();

	/**
	 * Attaches the fragment under this name and tells whether it was attached.
	 */
	boolean canAttach(KafRegistry name, PropertyValueApi fragment);

	void detach(KafRegistry name);

	PropertyValueApi getItem(KafRegistry name);

	default PropertyValueApi getProperty(KafRegistry name) { return getItem(name); }

	/**
	 * Forwards to canAttach and ignores the boolean it returns, so a caller cannot tell whether
	 * the property was set.
	 */
	default void setProperty(KafRegistry name, PropertyValueApi fragment) { canAttach(name, fragment); }

	PageList getDocument();

	default PageList getContentList() { return getDocument(); }

	void setState(PageState state);

	void setParent(Page parent) throws KafException;

	void reset();

	/**
	 * getLayout, getType and getRenderType all return getContainerType unchanged.
	 */
	default StyleEnums.RenderType getLayout() { return getContainerType(); }

	default StyleEnums.RenderType getType() { return getContainerType(); }

	default StyleEnums.RenderType getRenderType() { return getContainerType(); }

	java.util.List<StyleEventApi> getRegions();

	ListItemContainerApi getProperties() throws KafException;

	void movePage(long page);

	void insertPage(Page state, long start) throws KafException;

	Page getParent();

	java.util.List<Page> getSubPages();

	/**
	 * getPages and getChildren both return getSubPages, so all three give the same list.
	 */
	default java.util.List<Page> getPages() { return getSubPages(); }

	ListContainerApi getMedia() throws KafException;

	StorylineApi getSettings();

	default StorylineApi getStoryline() { return getSettings(); }

	void setItem(PropertyValueApi item) throws KafException;

	void removePageAt(long page);

	void setBounds(ParagraphElementApi bounds) throws KafException;

	ImageContainerApi getTheme() throws KafException;

	ViewOptions getOverlay() throws KafException;

	StyleEnums.ContentType getSize();

	/**
	 * Alias of getSize, which returns a ContentType despite its name.
	 */
	default StyleEnums.ContentType getContentType() { return getSize(); }

	PropertyValueApi getLastItem();

	void setSettings(StorylineApi settings) throws KafException;

	TextContainerApi getAnnotations() throws KafException;

	byte[] serialize(boolean oem);

	KvgContainerApi getStyle() throws KafException;

	PropertyListApi getCache();

	PageState getState();

	Page getPageAt(long index);

	List<KafRegistry> getLeaves();

	void addRegion(StyleEventApi r) throws KafException;

	default List<StyleEventApi> getStyleEvents() { return getRegions(); }

	/**
	 * The plain container this one is a view of.
	 */
	default Page getContainer() { return getParent(); }

	/**
	 * The view getters chain: getTextContainer calls asTextContainer, which calls getAnnotations,
	 * and getImageContainer calls asBlockContainer, which calls getTheme.
	 */
	default TextContainerApi asTextContainer() throws KafException { return getAnnotations(); }

	default ImageContainerApi asBlockContainer() throws KafException { return getTheme(); }

	default TextContainerApi getTextContainer() throws KafException { return asTextContainer(); }

	default ImageContainerApi getImageContainer() throws KafException { return asBlockContainer(); }

	/**
	 * refresh calls register and invalidate calls markDirty, while validate and rebuild both call
	 * markClean.
	 */
	default void refresh() { register(); }

	default void invalidate() { markDirty(); }

	default void validate() { markClean(); }

	default void rebuild() { markClean(); }

	default java.util.List<Page> getChildren() { return getSubPages(); }

	/** Id that positions within this container are anchored to. */
	default long getAnchor() { return getElementID(); }
}

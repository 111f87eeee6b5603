package com.amazon.kaf.kfx;

import java.util.List;

import com.amazon.kaf.error.KafException;

/**
 * One page of a page list, with named items, sub-pages, regions and style parts.
 */
public interface Page extends Entity {
	long getPosition();

	/**
	 * Checks whether a fragment could be attached under this name, without attaching it.
	 */
	boolean canAttach(KafRegistry name, PropertyValueApi fragment);

	void detach(KafRegistry name);

	PropertyValueApi getItem(KafRegistry name);

	PageList getDocument();

	/**
	 * Sets the serializer used for this page's state; getState returns it.
	 */
	void setState(AnchorSerializer state);

	void setParent(Page parent) throws KafException;

	void reset();

	StyleEnums.RenderType getLayout();

	java.util.List<Region> getRegions();

	Properties getProperties() throws KafException;

	/**
	 * Moves this page to a new position given as a number.
	 */
	void movePage(long page);

	/**
	 * Inserts a page at a start index; may throw.
	 */
	void insertPage(Page state, long start) throws KafException;

	Page getParent();

	java.util.List<Page> getSubPages();

	Media getMedia() throws KafException;

	PageSettings getSettings();

	void setItem(PropertyValueApi item) throws KafException;

	void removePageAt(long page);

	void setBounds(Bounds bounds) throws KafException;

	Theme getTheme() throws KafException;

	ViewOptions getOverlay() throws KafException;

	StyleEnums.ContentType getSize();

	PropertyValueApi getLastItem();

	void setSettings(PageSettings settings) throws KafException;

	Settings getAnnotations() throws KafException;

	/**
	 * Serializes the page to bytes; the flag changes the output form.
	 */
	byte[] serialize(boolean oem);

	Style getStyle() throws KafException;

	PropertyListApi getCache();

	AnchorSerializer getState();

	/**
	 * Sub-page at the given index.
	 */
	Page getPageAt(long index);

	List<KafRegistry> getLeaves();

	void addRegion(Region r) throws KafException;
}

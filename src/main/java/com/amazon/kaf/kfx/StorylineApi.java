/*
 * Declares an ordered list of pages with append, insert at a long index, lookup and removal by
 * index, a List view and a PageList view. Each default forwards unchanged to one abstract call.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A StorylineApi is a native list of pages.
 * 
 */
public interface StorylineApi extends NativeObject {
	
	void addContainer(final Page page) throws KafException;

	default void add(final Page page) throws KafException { addContainer(page); }
	
	void addContainerAt(final Page page, final long index) throws KafException;

	default void insert(final Page page, final long index) throws KafException { addContainerAt(page, index); }
	
	/**
	 * The long argument is the page's index in the list; get forwards it unchanged.
	 */
	Page getContainerWithId(final long index);

	default Page get(final long index) { return getContainerWithId(index); }
	
	List<Page> getContainers();

	default List<Page> getPages() { return getContainers(); }

	default List<Page> getChildren() { return getContainers(); }

	/**
	 * Returns a PageList, a type apart from the List that getContainers returns; getPageList and
	 * getContent both reach this call.
	 */
	PageList getContentList();

	default PageList getPageList() { return getContentList(); }

	default PageList getContent() { return getContentList(); }
	
	void removeChild(final long index);

	default void remove(final long index) { removeChild(index); }
	
}

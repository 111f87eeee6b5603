package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * ReadingOrderApi is an ordered list of sections
 */
public interface ReadingOrderApi {
	
	int getCount();
	
	SectionApi getSection(final long id);
	
	/**
	 * Returns an int position, though insert and getSection take long arguments.
	 */
	int indexOf(final SectionApi section) throws KafException;
	
	List<String> getNames();
	
	void insert(final SectionApi section, final long index) throws KafException;

	void add(final SectionApi section) throws KafException;
	
	/**
	 * Moves the section at index to the position dest.
	 */
	void moveTo(final int index, final long dest) throws KafException;

	
	void removeSection(final SectionApi section);
	
	void addName(final String name);
	
	/**
	 * Sets a boolean flag stored under the given name.
	 */
	void setFlag(final String name, final boolean flag);

	String getDefaultName();
	
	long getId();
	
}

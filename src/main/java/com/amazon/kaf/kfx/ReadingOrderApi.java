/*
 * Keeps sections in order so callers can count them, fetch one by a long id, find a section's int
 * index, read their names, and insert, append, move or delete them. Many defaults are alternate
 * names that forward unchanged to an abstract method. Deletion works either on a SectionApi or on
 * a String name, with one variant that also passes a boolean flag.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * ReadingOrderApi is an ordered list of sections
 */
public interface ReadingOrderApi {
	
	int getSectionCount();

	default int getCount() { return getSectionCount(); }
	
	SectionApi getSectionAt(final long id);

	default SectionApi getSection(final long id) { return getSectionAt(id); }
	
	int getSectionIndex2(final SectionApi section) throws KafException;

	default int indexOf(final SectionApi section) throws KafException { return getSectionIndex2(section); }
	
	List<String> getSectionNames();

	default List<String> getNames() { return getSectionNames(); }

	default List<String> getNamespacedKeys() { return getSectionNames(); }
	
	void addSection(final SectionApi section, final long index) throws KafException;

	default void insert(final SectionApi section, final long index) throws KafException { addSection(section, index); }

	void appendSection(final SectionApi section) throws KafException;

	default void add(final SectionApi section) throws KafException { appendSection(section); }

	/**
	 * With an index, addSection inserts through the abstract addSection; without one, this
	 * overload appends through appendSection.
	 */
	default void addSection(final SectionApi section) throws KafException { appendSection(section); }
	
	/**
	 * The source is an int index and the destination a long.
	 */
	void moveSection(final int index, final long dest) throws KafException;

	default void moveTo(final int index, final long dest) throws KafException { moveSection(index, dest); }

	
	void deleteSection(final SectionApi section);

	default void removeSection(final SectionApi section) { deleteSection(section); }
	
	void removeSectionById(final String name);

	default void addName(final String name) { removeSectionById(name); }
	
	void removeSectionByIdAndFlag(final String name, final boolean flag);

	default void setFlag(final String name, final boolean flag) { removeSectionByIdAndFlag(name, flag); }

	String getName();

	default String getDefaultName() { return getName(); }
	
	long getId();

	void dispose();
	
}

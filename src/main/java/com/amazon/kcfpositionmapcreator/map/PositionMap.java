/*
 * Contract for a named collection of offset-tagged position entries that can be added to, searched
 * by offset, iterated and sorted in place.
 */
package com.amazon.kcfpositionmapcreator.map;

import com.amazon.kcfpositionmapcreator.position.PositionedItem;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;

import java.util.Iterator;

/**
 * Interface for Position map holder
 * 
 */
public interface PositionMap {

    String getName();

    void addItem(int offset, PositionEntry entry);

    boolean containsOffset(int offset);

    Iterator<PositionedItem> iterator();

    void sort();
}

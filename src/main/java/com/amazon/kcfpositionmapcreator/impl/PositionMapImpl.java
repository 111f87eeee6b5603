/*
 * Holds a named, growable list of offset-tagged position entries, kept in insertion order until
 * sort() reorders them in place. addItem wraps each offset and PositionEntry in a PositionedItem,
 * and containsOffset and iterator read that same list, so their order depends on whether sort has
 * run.
 */
package com.amazon.kcfpositionmapcreator.impl;

import com.amazon.kcfpositionmapcreator.position.PositionedItem;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.map.PositionMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Position map holder
 * 
 */
public class PositionMapImpl implements PositionMap {

    String name;
    List<PositionedItem> items;

    public PositionMapImpl(String name) {
        this.name = name;
        items = new ArrayList<PositionedItem>();

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addItem(int offset, PositionEntry entry) {
        items.add(new PositionedItem(offset, entry));
    }

    @Override
    public boolean containsOffset(int offset) {
        // Linear scan, so each call takes time proportional to the item count; duplicate offsets
        // may exist and any match returns true.
        for (int i = 0; i < items.size(); i++) {
            if (offset == items.get(i).getOffset()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<PositionedItem> iterator() {
        return items.iterator();
    }

    @Override
    public void sort() {
        int n = items.size();
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < n - i - 1; j++) {
                PositionedItem itemj = items.get(j);
                PositionedItem itemk = items.get(j + 1);
                // Bubble sort by ascending offset; for equal offsets the larger removed type moves
                // first, so removed types 0 then 2 at offset 5 get swapped, and fully equal items
                // keep their order.
                if (itemj.getOffset() > itemk.getOffset()) {
                    // swap items[j] and items[j+1]
                    Collections.swap(items, j, j + 1);
                } else if ((itemj.getOffset() == itemk.getOffset())
                        && itemj.getTarget().getRemovedType() < itemk
                                .getTarget().getRemovedType()) {
                    // swap items[j] and items[j+1]
                    Collections.swap(items, j, j + 1);
                }
            }
        }

    }

}

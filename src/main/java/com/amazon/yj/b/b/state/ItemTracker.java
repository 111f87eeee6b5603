/*
 * Collects state while cells are gathered: NodeStats items kept in the order they were added, a
 * tally per RuleKey, a counter of its own and a level set once. Each of the three is updated by
 * its own methods, so none of them is computed from the others.
 */
package com.amazon.yj.b.b.state;

import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.yj.rules.RuleKey;
import com.amazon.yj.rules.stats.NodeStats;
import com.amazon.yj.table.analysis.CellCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a list of items, occurrence counts per rule key, a counter and a level.
 */
public class ItemTracker extends CellCollector {
    /**
     * Keeps insertion order, and duplicates are allowed; getItems hands out this same list, so
     * changes made by a caller show up here.
     */
    private final List<NodeStats> items;
    /**
     * Set only by the constructor and never changed afterwards.
     */
    private int level;
    /**
     * Starts at zero and rises by one with each incrementCount call, with no tie to the item list
     * or the per-key tallies.
     */
    private int count;
    private final HashMap<RuleKey, Integer> occurrences;

    public ItemTracker(GridContainer grid, int level) {
        this.items = new ArrayList<>();
        this.level = level;
        this.count = 0;
        this.occurrences = new HashMap<>();
    }

    public void addItem(NodeStats item) {
        this.items.add(item);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public List<NodeStats> getItems() {
        return this.items;
    }

    public NodeStats getItem (int index) {
        // An index at or past the end gives null; a negative index still reaches ArrayList.get,
        // which throws IndexOutOfBoundsException.
        if (this.items.size() <= index) {
            return null;
        }

        return this.items.get(index);
    }

    public HashMap<RuleKey, Integer> getOccurrences() {
        return this.occurrences;
    }

    public void increment(RuleKey key) {
        // A key that is not yet present starts from zero, so its first call stores 1 and a second
        // call stores 2.
        int count = 0;
        if (this.occurrences.containsKey(key)) {
            count = this.occurrences.get(key);
        }
        this.occurrences.put(key, count + 1);
    }

    public int getCount() {
        return this.count;
    }

    public void incrementCount() {
        this.count++;
    }

    public int getLevel() { return  this.level; }
}

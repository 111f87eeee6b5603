/*
 * Holds the cells of one column as NodeStats, in insertion order. Alongside them it keeps a count
 * for each rule key and a separate counter.
 */
package com.amazon.yj.rules.results;

import com.amazon.yj.rules.RuleKey;
import com.amazon.yj.rules.stats.NodeStats;
import com.amazon.yj.table.analysis.CellCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The cells of one table column, with how often each rule key occurs in them.
 */
public class ResultCollector extends CellCollector {
    private final List<NodeStats> items = new ArrayList<>();
    /**
     * Rule key to number of recordKey calls for it. Equal keys (same property and value) share one
     * entry.
     */
    private final HashMap<RuleKey, Integer> frequencies = new HashMap<>();
    /**
     * Separate from the item list; only incrementCount changes it, so it need not equal getSize.
     */
    private int count;

    public void addItem(NodeStats item) {
        items.add(item);
    }

    public List<NodeStats> getItems() {
        return items;
    }

    public NodeStats getItem(int index) {
        // Returns null for an index at or past the end instead of throwing. A negative index still
        // reaches List.get and throws.
        return index < items.size() ? items.get(index) : null;
    }

    public int getSize() {
        return items.size();
    }

    public void recordKey(RuleKey key) {
        // The first record of a key stores 1, and each later one adds 1; for example, three
        // records of FONT_WEIGHT=bold leave 3.
        frequencies.merge(key, 1, Integer::sum);
    }

    public HashMap<RuleKey, Integer> getFrequencies() {
        return frequencies;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }
}

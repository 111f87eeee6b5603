package com.amazon.aa.table;

import com.amazon.B.d.e.elements.ItemHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * StrategyRegistry maps the serializer activity context {@link ItemHolder} to the TableStrategy
 * that was selected for it.
 */
public class StrategyRegistry {

    /**
     * Keys are ItemHolder instances, so lookups depend on that type's equals and hashCode.
     */
    private Map<ItemHolder, TableStrategy> strategies = null;

    public StrategyRegistry() {
        strategies = new HashMap<ItemHolder, TableStrategy> ();
    }

    /**
     * A null context is ignored without error. A null strategy can be stored, and it will trigger
     * reselection on lookup.
     */
    public void putStrategy(ItemHolder context, TableStrategy strategy) {
        if (context != null) {
            strategies.put(context, strategy);
        }
    }

    public TableStrategy getStrategy(ItemHolder context, int columns, int cellsAtRow, int cellsInCol, long charCount) {
        // A freshly selected strategy is not cached, so every lookup that misses runs the
        // selection again.
        TableStrategy strategy = strategies.get(context);

        //If no strategy was stored for this context, select one from the table dimensions
        if (strategy == null) {
            TableStrategySelector selector = new TableStrategySelector();
            // This can return null when no size category matches.
            strategy = selector.select(columns, cellsAtRow, cellsInCol, charCount);
        }

        return strategy;
    }
}

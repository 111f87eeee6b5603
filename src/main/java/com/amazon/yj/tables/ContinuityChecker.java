/*
 * Runs a fixed, ordered list of table continuity rules over one list of TableContext objects;
 * apply passes the same list to each rule, which may change table types in place.
 */
package com.amazon.yj.tables;

import com.amazon.yj.table.analysis.TableContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContinuityChecker {
    private final List<TableContext> tables;
    private final List<ContinuityRule> rules = Collections.unmodifiableList(new ArrayList<ContinuityRule>() {{
        add(new ContinuousTableRule());
    }});

    public ContinuityChecker(List<TableContext> tables) {
        this.tables = tables;
    }

    /**
     * Method to process all the tables
     */
    public void apply() {
        for (ContinuityRule rule : rules) {
            rule.process(this.tables);
        }
    }
}

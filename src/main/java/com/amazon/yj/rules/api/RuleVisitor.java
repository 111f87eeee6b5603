package com.amazon.yj.rules.api;

import com.amazon.yj.table.analysis.TableContext;

/**
 * One table rule, run on each table that the analysis found.
 */
public interface RuleVisitor {
    /**
     * Gets one table at a time through its context.
     */
    void visit(TableContext context);
}

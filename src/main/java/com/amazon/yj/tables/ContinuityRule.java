package com.amazon.yj.tables;

import com.amazon.yj.table.analysis.TableContext;

import java.util.List;

/**
 * Implementations receive the whole ordered list of table contexts and may change their entries in
 * place.
 */
public interface ContinuityRule {
    /**
     * API to process a list of information
     * @param list table entities information
     */
    void process(List<TableContext> list);

}

/*
 * An index search that also carries a target; its value goes to the parent, while the parent's
 * filter value is always empty.
 */
package com.g.a.e.command;

public class ConditionalIndexSearch extends FilteredIndexSearch {

    private String target = null;

    ConditionalIndexSearch(String name, String filter, String target, String value) {
        super(name, filter, value, "");
        this.target = target;
    }

    String actionName() { return COND_INDEX_SEARCH; }

    public String getTarget() {
        return target;
    }
}

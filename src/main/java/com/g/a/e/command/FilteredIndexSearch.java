/*
 * Extends an index search with a filter and a filter value; the constructor's third argument is
 * the search value and its fourth the filter value.
 */
package com.g.a.e.command;

public class FilteredIndexSearch extends IndexSearch {

    private String filter = null;
    private String filterValue = null;

    FilteredIndexSearch(String name, String filter, String value, String filterValue) {
        super(name, value);
        this.filter = filter;
        this.filterValue = filterValue;
    }

    String actionName() { return FILTERED_INDEX_SEARCH; }
    
    public String getFilter() {
        return filter;
    }

    public String getFilterValue() {
        return filterValue;
    }

}

/*
 * Base of every command CommandParser builds, with each subclass reporting one of the action name
 * constants. The is-checks compare that name exactly, so a FilteredIndexSearch answers false to
 * isIndexSearch even though it extends IndexSearch.
 */
package com.g.a.e.command;

public abstract class WindowCommand {

    static final String INDEX_SEARCH = "index_search";
    static final String FILTERED_INDEX_SEARCH = "filtered_index_search";
    static final String COND_INDEX_SEARCH = "cond_index_search";
    static final String DIAL = "dial";
    static final String HISTORY_BACK = "history.back";

    abstract String actionName();

    public boolean isIndexSearch() { return actionName().equals(INDEX_SEARCH); }
    
    public boolean isFilteredIndexSearch() { return actionName().equals(FILTERED_INDEX_SEARCH); }
    
    public boolean isConditionalIndexSearch() { return actionName().equals(COND_INDEX_SEARCH); }

    public boolean isDial() { return actionName().equals(DIAL); }

    public boolean isHistoryBack() { return actionName().equals(HISTORY_BACK); }

}

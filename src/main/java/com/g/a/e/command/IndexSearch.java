/*
 * Command holding a name and a value; the filtered and conditional searches extend it by adding
 * fields.
 */
package com.g.a.e.command;

public class IndexSearch extends WindowCommand {
    private String name = null;
    private String value = null;

    IndexSearch(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String actionName() { return INDEX_SEARCH; }
    
    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}

/*
 * Holds one named table from uppercased hex codepoint strings to CharClass, plus descriptive
 * fields; script and alias are stored uppercase.
 */
package com.amazon.unicode.charmap;

import java.util.Hashtable;

public class CharMap {
    private Hashtable<String, CharClass> table;
    private String name;
    private String script;
    private String alias;
    private String note;

    public CharMap() {
        table = new Hashtable<>();
    }

    public void addEntry(String hexCode, CharClass charClass) {
        // Uppercasing keys makes lookups case-insensitive: "0a" and "0A" reach the same entry, and
        // a repeated code replaces the earlier class.
        table.put(hexCode.toUpperCase(), charClass);
    }

    /**
     * Returns the live table when it has entries, but a fresh empty table otherwise.
     */
    public Hashtable<String, CharClass> getTable() {
        Hashtable<String, CharClass> map = new Hashtable<>();
        if (!table.isEmpty()) {
            map = table;
        }
        return map;
    }

    public CharClass getEntry(String hexCode) {
        return table.get(hexCode.toUpperCase());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        // A null alias throws NullPointerException here, as does a null script in setScript.
        this.alias = alias.toUpperCase();
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script.toUpperCase();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

/*
 * Indexes FontSource objects by language; adding a language twice replaces the earlier source.
 * listScripts returns one script per stored source in Hashtable order, so a script shared by
 * sources appears more than once.
 */
package com.amazon.unicode.charmap;

import java.util.ArrayList;
import java.util.Hashtable;

public class FontSourceMap {
    public FontSourceMap() {
        sources = new Hashtable<>();
    }

    public void addSource(String language, FontSource source) {
        sources.put(language, source);
    }

    public FontSource getSource(String language) {
        return sources.get(language);
    }

    public boolean containsSource(String language) {
        return sources.containsKey(language);
    }

    public boolean isEmpty() {
        return sources.isEmpty();
    }

    public ArrayList<String> listScripts() {
        ArrayList<String> rv = new ArrayList<>();
        for (FontSource font : sources.values()) {
            rv.add(font.getScript());
        }
        return rv;
    }

    private Hashtable<String, FontSource> sources;
}

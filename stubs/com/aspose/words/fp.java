/* Stand-in for Aspose.Words: FontSettings under its short name: the font sources (a()) and the
 * substitution settings (e()), whose table a(name, substitute) records what replaces a font. */
package com.aspose.words;

import java.util.LinkedHashMap;
import java.util.Map;

public class fp {

    private fq[] sources = new fq[0];
    private final Substitutions substitutions = new Substitutions();

    public fq[] a() {
        return sources.clone();
    }

    public void a(fq[] fontSources) {
        sources = fontSources.clone();
    }

    public Substitutions e() {
        return substitutions;
    }

    String substitute(String font) {
        return substitutions.table.substitutes.getOrDefault(font, font);
    }

    public static class Substitutions {
        final Table table = new Table();

        public Table a() {
            return table;
        }
    }

    public static class Table {
        final Map<String, String> substitutes = new LinkedHashMap<>();

        public void a(String font, String substitute) {
            substitutes.put(font, substitute);
        }
    }
}

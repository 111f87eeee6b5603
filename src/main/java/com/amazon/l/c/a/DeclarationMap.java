/*
 * Stores CSS property declarations as name-to-value pairs in a TreeMap, so toString, serialize and
 * computeHash all walk entries in ascending name order, whatever order they were put in. put
 * rejects blank names and null values and overwrites an existing name, keeping one value per
 * property. Equality compares entries with CssValue.equals, while computeHash builds a content
 * hash from names and value strings. getDeclarations returns the live map rather than a copy, so
 * changes made through it are seen by every method here.
 */
package com.amazon.l.c.a;

import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import com.amazon.l.c.b.DeclarationBlock;
import com.amazon.css.value.CssValue;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DeclarationMap implements DeclarationBlock {

    /**
     * TreeMap keeps names sorted by natural String order, which makes output deterministic; for
     * example, color always comes before margin.
     */
    private final Map<String, CssValue> declarations;

    public DeclarationMap() {
        super();
        this.declarations = new TreeMap<String, CssValue>();
    }

    @Override
    public Map<String, CssValue> getDeclarations() {
        return this.declarations;
    }

    @Override
    public void put(String name, CssValue value) {
        // Validate.notBlank throws NullPointerException for a null name and
        // IllegalArgumentException for an empty or whitespace-only one.
        Validate.notBlank(name, "Key cannot be blank");
        Validate.notNull(value, "Css Value cannot be null");
        // A repeated name replaces the earlier value: put("color", red) followed by put("color",
        // blue) leaves a single entry holding blue.
        declarations.put(name, value);
    }

    @Override
    public int computeHash() {
        // HashCodeBuilder mixes appended parts in order, and the sorted keys make two maps with
        // the same entries append them identically.
        final HashCodeBuilder builder = new HashCodeBuilder();
        // All empty maps append the same marker string, so every empty block gets one fixed hash.
        if (declarations.size() == 0) {
            builder.append("EMPTY_MAP");
            return builder.toHashCode();
        }
        for (Entry<String, CssValue> entry : declarations.entrySet()) {
            final String name = entry.getKey();
            final CssValue value = entry.getValue();
            // Names and value text alternate, so a map holding color red appends "color" and then
            // red's toString; values enter the hash by their string form, not their hashCode.
            builder.append(name);
            builder.append(value.toString());
        }
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Debug layout with one entry per line, written as name, colon and value with spaces,
        // followed by a closing brace and two newlines; a map holding color red prints "{\ncolor :
        // red ; \n}\n\n".
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (Entry<String, CssValue> entry : declarations.entrySet()) {
            builder.append("\n");
            builder.append(entry.getKey().toString());
            builder.append(" ");
            builder.append(":");
            builder.append(" ");
            builder.append(entry.getValue().toString());
            builder.append(" ");
            builder.append(";");
            builder.append(" ");
        }
        builder.append("\n");
        builder.append("}");
        builder.append("\n");
        builder.append("\n");
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Only another DeclarationMap can be equal, not another DeclarationBlock implementation.
        if (!(other instanceof DeclarationMap)) {
            return false;
        }

        final DeclarationMap declarationBlock = (DeclarationMap) other;
        final Map<String, CssValue> declarations1 = getDeclarations();
        final Map<String, CssValue> declarations2 = declarationBlock.getDeclarations();
        // Comparing sizes first lets the loop check one direction only: with equal sizes, finding
        // every key of this map in the other proves the key sets are identical.
        if (declarations1.size() != declarations2.size()) {
            return false;
        }

        for (Entry<String, CssValue> entry : declarations1.entrySet()) {
            // containsKey runs before get, so a missing name is told apart from a name whose value
            // differs.
            if (!declarations2.containsKey(entry.getKey())) {
                // Here the declaration is missing
                return false;
            } else if (!entry.getValue().equals(declarations2.get(entry.getKey()))) {
                // Here we have a different declaration value
                return false;
            }
        }

        return true;
    }

    /**
     * Delegates to Map.hashCode, which combines key and CssValue hash codes; this number is
     * unrelated to computeHash, which hashes value strings.
     */
    @Override
    public int hashCode() {
        return declarations.hashCode();
    }

    @Override
    public String serialize(boolean omitBraces) {

        // Compact form with no spaces, each entry written as name:value;, so color red plus margin
        // 0 gives color:red;margin:0; in name order.
        final StringBuilder builder = new StringBuilder();
        final StringBuilder decls = new StringBuilder();

        for (Entry<String, CssValue> entry : declarations.entrySet()) {
            decls.append(entry.getKey().toString());
            decls.append(":");
            decls.append(entry.getValue().toString());
            decls.append(";");
        }

        // Only the declarations themselves, without the enclosing braces
        if (omitBraces) {
            return decls.toString();
        }

        // With braces the same example becomes {color:red;margin:0;}; an empty map yields {}, or
        // an empty string when omitBraces is true.
        builder.append("{");
        builder.append(decls);
        builder.append("}");
        return builder.toString();
    }
}

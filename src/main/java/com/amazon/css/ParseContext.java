package com.amazon.css;

import java.util.HashMap;
import java.util.Map;

/**
 * The policy the checks rate against: the level of each tag/attribute/value (keyed as a
 * TaggedName, "*" standing for any attribute or value) and of each CSS selector, and whether the
 * MOBI8 (KF8) rules apply. What the policy does not name is GOOD.
 */
public class ParseContext {

    /** Tag name under which CSS properties are rated, as the scanner records them. */
    private static final String CSS_STYLE = "cssstyle";
    private static final String ANY = "*";

    /**
     * The map is stored as given, not copied, so removeRule changes the caller's map.
     */
    private final Map<TaggedName, Severity> levels;
    private final HashMap<String, Severity> selectorRules;
    private boolean mobi8Rule;

    public ParseContext() {
        this(new HashMap<TaggedName, Severity>());
    }

    public ParseContext(Map<TaggedName, Severity> levels) {
        this.levels = levels;
        this.selectorRules = new HashMap<String, Severity>();
        this.mobi8Rule = false;
    }

    /**
     * Analysis mode rates the book under the MOBI8 rules, which also turns on the font statistics.
     */
    public void setAnalysisMode(boolean analysisMode) {
        this.mobi8Rule = analysisMode;
    }

    public boolean isMobi8Rule() {
        return mobi8Rule;
    }

    /**
     * Whether the experimental (KF8) format is targeted; the same switch as the MOBI8 rules.
     */
    public boolean isExperimentalFormat() {
        return mobi8Rule;
    }

    public Severity getLevel(String tagName, String attrName, String attrValue) {
        Severity level = levels.get(new TaggedName(tagName, attrName, attrValue));
        // Any tag, attribute or value that the policy does not name rates GOOD.
        return level == null ? Severity.GOOD : level;
    }

    /**
     * The level of a CSS property value; filter is the tag the declaration sits on, or null for a
     * stylesheet rule. A tag-specific entry wins over the general one, a value over "*".
     */
    public Severity getPropertySeverity(String filter, String property, String value) {
        // For filter "p", property "color" and value "red", the lookups run (p,color,red),
        // (p,color,*), (cssstyle,color,red), (cssstyle,color,*), and the first hit wins.
        String[] tags = filter == null ? new String[] {CSS_STYLE} : new String[] {filter, CSS_STYLE};
        for (String tag : tags) {
            for (String key : new String[] {value, ANY}) {
                Severity level = levels.get(new TaggedName(tag, property, key));
                if (level != null) {
                    return level;
                }
            }
        }
        return Severity.GOOD;
    }

    public void removeRule(TaggedName rule) {
        levels.remove(rule);
    }

    /**
     * The live map is returned, and callers add selector rules through it.
     */
    public HashMap<String, Severity> getSelectorRules() {
        return selectorRules;
    }
}

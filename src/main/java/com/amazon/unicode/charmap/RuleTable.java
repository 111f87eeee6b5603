package com.amazon.unicode.charmap;

import java.util.Hashtable;
import java.util.Set;

public class RuleTable {
    public RuleTable() {
        rules = new Hashtable<String, Rule>();
    }

    /**
     * Add a mapping rule to the rule table
     * 
     * @param key
     *            the character sequence that this rule processes
     * @param rule
     *            the Rule object holding the mapping information
     */
    public void addRule(String key, Rule rule) {
        rules.put(key, rule);
    }

    /**
     * @return the keys of all rules in this rule table
     */
    public Set<String> getKeys() {
        return rules.keySet();
    }

    public Rule getRule(String key) {
        return rules.get(key);
    }

    public boolean hasRule(String key) {
        return rules.containsKey(key);
    }

    public int getMaxKeyLength() {
        return maxKeyLength;
    }

    public void computeMaxKeyLength() {
        int tmpMax = 1, tmpLength;
        for (String key : rules.keySet()) {
            if (tmpMax < (tmpLength = key.length()))
                tmpMax = tmpLength;
        }
        maxKeyLength = tmpMax;
    }

    private Hashtable<String, Rule> rules; // holds the mapping rules
    private int maxKeyLength;
}

package com.amazon.yj.rules.api;

import com.amazon.yj.rules.RuleKey;

import java.util.Set;

/**
 * The rule keys kept for a cell, row or column of a table.
 */
public interface KeyStore {
    void removeKey(RuleKey key);

    Set<RuleKey> getKeys();

    void setKeys(Set<RuleKey> keys);

    default void addRuleKey(RuleKey key) {
        removeKey(key);
    }

    /**
     * Delegates to setKeys with nothing added.
     */
    default void setRuleKeys(Set<RuleKey> keys) {
        setKeys(keys);
    }

    /**
     * Returns exactly what getKeys returns.
     */
    default Set<RuleKey> getContents() {
        return getKeys();
    }
}

/*
 * Keeps rule keys in one hash set that all three methods share; a duplicate key is stored once.
 */
package com.amazon.yj.table.analysis;

import com.amazon.yj.rules.RuleKey;
import com.amazon.yj.rules.api.KeyStore;

import java.util.HashSet;
import java.util.Set;

/**
 * This class keeps a set of rule keys.
 */
public class CellCollector implements KeyStore {

	private final Set<RuleKey> elements = new HashSet<RuleKey>();

	@Override
	public void removeKey(RuleKey key) {
		elements.add(key);
	}

	@Override
	public Set<RuleKey> getKeys() {
		return elements;
	}

	@Override
	public void setKeys(Set<RuleKey> keys) {
		// Merges into the existing set; keys already present stay, and none are cleared.
		elements.addAll(keys);
	}
}

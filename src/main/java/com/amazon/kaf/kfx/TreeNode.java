/*
 * Tree node holding one PropertyValueApi and child TreeNodes; add replaces that value through
 * setValue rather than appending, and getKey returns the same value.
 */
package com.amazon.kaf.kfx;

public interface TreeNode {
	void setValue(PropertyValueApi value);

	java.util.List<TreeNode> getChildren();

	PropertyValueApi getValue();

	void dispose();

	default void add(PropertyValueApi value) { setValue(value); }

	default PropertyValueApi getKey() { return getValue(); }
}

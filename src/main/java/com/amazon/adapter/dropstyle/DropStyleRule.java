/*
 * Check on one element; every registered rule must match for a pass.
 */
package com.amazon.adapter.dropstyle;

public interface DropStyleRule {

    boolean matches(AffectedElement renderNode);

    String getName();
}

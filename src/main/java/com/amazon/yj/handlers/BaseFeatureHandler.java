/*
 * Base visitor for feature handlers; it holds the FeatureRegistry that subclasses register
 * detected feature versions into.
 */
package com.amazon.yj.handlers;

import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.reflow.FeatureRegistry;

public abstract class  BaseFeatureHandler extends DefaultVisitor implements FeatureProvider {
    protected FeatureRegistry registry;
    public BaseFeatureHandler(final FeatureRegistry registry) {
        this.registry = registry;
    }
}

/*
 * Collects one parsed page template: a root condition, an optional template-wide style block, and
 * the element declarations in parse order. The root and the style block can each be set once,
 * while elements can be added any number of times.
 */
package com.amazon.l.template.model;

import java.util.ArrayList;
import java.util.List;

import com.amazon.l.b.a.b.Declaration;
import com.amazon.l.b.a.b.Expression;
import com.amazon.l.b.a.b.Node;
import com.amazon.l.b.a.b.Stylesheet;
import org.apache.commons.lang3.Validate;

public class PageTemplate implements Stylesheet {
    // Root Node Condition
    private Node condition = null;
    private Expression styleBlock = null;
    private final List<Declaration> elements = new ArrayList<>();
    
    @Override
    public void addDeclaration(final Declaration elem) {
        elements.add(elem);
    }

    @Override
    public Node getRoot() {
        return condition;
    }

    @Override
    public List<Declaration> getDeclarations() {
        // Returns the live list, so callers see later additions and can change it.
        return elements;
    }

    @Override
    public Expression getExpression() {
        return styleBlock;
    }

    @Override
    public void setRoot(Node root) {
        // A second root of either kind fails here, so one template cannot hold both a range and an
        // anchor condition.
        Validate.isTrue(condition == null, "Page Template condition is already set");
        condition = root;
    }

    @Override
    public void setExpression(Expression expression) {
        Validate.isTrue(styleBlock == null, "Current page template already has a style declaration block already defined");
        styleBlock = expression;
    }

}

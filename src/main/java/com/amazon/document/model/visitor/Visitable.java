/*
 * Entry points for running visitors over a structure; traverse is a default alias that only calls
 * acceptAll.
 */
package com.amazon.document.model.visitor;

import java.util.List;

public interface Visitable
{
    void accept(Visitor aVisitor);
    void acceptAll(List<Visitor> aVisitor);

    default void traverse(List<Visitor> aVisitors) {
        acceptAll(aVisitors);
    }
}

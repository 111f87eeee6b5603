/*
 * Parsed stylesheet holding a replaceable root node, a replaceable expression, and a list of
 * declarations that can be appended to.
 */
package com.amazon.l.b.a.b;

import java.util.List;

public interface Stylesheet {

    Node getRoot();

    void setRoot(Node root);

    Expression getExpression();

    void setExpression(Expression expr);

    List<Declaration> getDeclarations();

    void addDeclaration(Declaration declaration);

}

package com.amazon.validation4;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns compiled expressions into evaluation nodes for its context, and keeps the nodes of the
 * forms it emits under their form nodes.
 */
class ContentStyleSerializer {

    private final ExpressionContext context;
    /**
     * Returned live by getTarget, so changes there show up here.
     */
    private final Map<FormNode, EvaluationNode> target = new HashMap<>();

    ContentStyleSerializer(ExpressionContext context) {
        this.context = context;
    }

    Map<FormNode, EvaluationNode> getTarget() {
        return target;
    }

    /**
     * A node that evaluates the expression in the scope it is run in.
     */
    EvaluationNode wrapNode(ParseState parseState, BaseExpression expression) throws ExpressionException {
        // The node ignores the execution state and evaluates in the scope it is given, not in this
        // factory's context.
        return (scope, executionState) -> expression.evaluate(scope);
    }

    /**
     * Builds the form's expression from its arguments and wraps it.
     */
    EvaluationNode compileNode(ParseState parseState, FormArguments formArguments) throws ExpressionException {
        // Subform expressions are built in this factory's context, not in the scope the node later
        // runs in.
        return wrapNode(parseState, formArguments.build(context, formArguments.getExpressions(context)));
    }
}

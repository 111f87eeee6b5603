/*
 * Expression context that carries a token tracker into its copies and into the serializer it
 * creates. When that serializer wraps a node whose expression type the tracker reports as tracked,
 * it puts a releasing node in front of it and calls track on the token. At evaluation the
 * releasing node first releases the token on the scope's tracker, then delegates to the wrapped
 * node.
 */
package com.amazon.validation4;

final class TokenScope extends ExpressionContext {

    private final TokenTracker tracker;

    TokenScope(ExpressionScope scope, TokenTracker tracker) {
        super(scope);
        this.tracker = tracker;
    }

    /**
     * Copies share one tracker instance, so tracking done through any copy is seen by all of them.
     */
    private TokenScope(TokenScope that) {
        super(that);
        this.tracker = that.tracker;
    }

    @Override
    ExpressionContext copy() {
        return new TokenScope(this);
    }

    @Override
    ContentStyleSerializer createFactory() {
        return new TokenTrackingFactory();
    }

    private static final class TokenReleasingNode implements EvaluationNode {

        private final ExpressionType token;
        private final EvaluationNode next;

        TokenReleasingNode(ExpressionType token, EvaluationNode next) {
            this.token = token;
            this.next = next;
        }

        @Override
        public Object evaluate(ExpressionContext scope, ExecutionState executionState) throws ExpressionException {
            // The scope passed at evaluation must be a TokenScope or this cast throws.
            TokenScope local = (TokenScope) scope;
            local.tracker.release(token);
            return next.evaluate(scope, executionState);
        }

    }

    private final class TokenTrackingFactory extends ContentStyleSerializer {

        TokenTrackingFactory() {
            super(TokenScope.this);
        }

        @Override
        EvaluationNode wrapNode(ParseState parseState, BaseExpression expression) throws ExpressionException {
            EvaluationNode node = super.wrapNode(parseState, expression);

            ExpressionType token = expression.getExpressionType();
            if (token != null && tracker.isTracked(token)) {
                node = new TokenReleasingNode(token, node);
                tracker.track(token);
            }

            return node;
        }
    }
}

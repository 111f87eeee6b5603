package com.amazon.validation4;

/**
 * The subforms of one form and the expression that the form builds from them.
 */
final class FormArguments {

    private final BaseExpression form;
    private final ArgumentNode[] subforms;

    FormArguments(BaseExpression form, ArgumentNode[] subforms) {
        this.form = form;
        this.subforms = subforms;
    }

    int size() {
        return subforms.length;
    }

    /**
     * index must lie in 0..size()-1, else ArrayIndexOutOfBoundsException is thrown.
     */
    ArgumentNode getSubform(ExpressionContext scope, int index) {
        return subforms[index];
    }

    /**
     * A new array of the subforms' expressions, which the caller may replace by compiled ones.
     */
    BaseExpression[] getExpressions(ExpressionContext scope) {
        BaseExpression[] expressions = new BaseExpression[subforms.length];
        for (int i = 0; i < subforms.length; i++) {
            expressions[i] = subforms[i].getExpression();
        }
        return expressions;
    }

    /**
     * args go to the form as given, so their order should follow getExpressions, which follows the
     * subforms.
     */
    BaseExpression build(ExpressionContext scope, BaseExpression[] args) {
        return form.withArgs(args);
    }
}

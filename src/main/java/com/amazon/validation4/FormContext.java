package com.amazon.validation4;

/**
 * Where a form stands: its expression context and whether it is at top level or module level.
 */
final class FormContext {

    private final ExpressionContext context;
    private final boolean topLevel;
    private final boolean moduleLevel;

    FormContext(ExpressionContext context, boolean topLevel, boolean moduleLevel) {
        this.context = context;
        this.topLevel = topLevel;
        this.moduleLevel = moduleLevel;
    }

    ExpressionContext getContext() {
        return context;
    }

    boolean isTopLevel() {
        return topLevel;
    }

    boolean isModuleLevel() {
        return moduleLevel;
    }

    /**
     * The expression that the subform was read into.
     */
    BaseExpression compileSubform(ParseState parseState, ArgumentNode subform) {
        // Nothing is compiled here: the result is the expression stored on the subform when it was
        // read, whatever the parse state.
        return subform.getExpression();
    }
}

/*
 * Parses and compiles a definition special form, which is accepted only at top level or module
 * level. parse checks placement, compiles the name subform at index 1, picks the body index,
 * rejects any other subform count, compiles the body and builds the expression from the argument
 * array. emit compiles the node through compileForm and records the result in the serializer's
 * target map under that node.
 */
package com.amazon.validation4;

final class DefinitionForm
extends SpecialForm
{

    @Override
    BaseExpression parse(FormContext formContext, ParseState parseState, FormArguments formArguments)
    throws ExpressionException
    {
        ExpressionContext scope = formContext.getContext();

        ArgumentReader reader = readArguments(scope, formArguments);
        if (!formContext.isTopLevel() && !formContext.isModuleLevel()) {
            throw reader.error("Definition must be at top-level or module level");
        }

        // The body must be the last subform. With top 3 it sits at index 2; with top 4 the check
        // below must move i to 3, or i stays 2 and the count check throws.
        int top = reader.arity(3);
        BaseExpression[] args = formArguments.getExpressions(scope);

        ArgumentNode name = reader.getArgument(1);
        ParseState compiler = parseState;
        FormCompiler sourceCompiler = compiler.getCompiler();
        assert sourceCompiler == compiler;
        args[1] = sourceCompiler.compile(name, formArguments);

        // With more than three subforms, a compatible third subform moves the body to index 3.
        int i = 2;
        if (TypeChecks.isCompatible(scope, args[2].getValue(scope)) && top > 3) {
            i++;
        }

        // For example, with top 5 i is at most 3, which never equals 4, so five or more subforms
        // always fail here.
        if (i != top - 1) {
            throw reader.error("Too many subforms");
        }

        ArgumentNode subform = formArguments.getSubform(scope, i);
        args[i] = formContext.compileSubform(parseState, subform);

        return formArguments.build(scope, args);
    }


    @Override
    void emit(ContentStyleSerializer serializer, FormNode node, FormArguments formArguments)
    throws ExpressionException
    {
        // The node passed in must be a ParseState or this cast throws.
        ParseState parseState = (ParseState) node;
        EvaluationNode evalNode = compileForm(serializer, parseState, formArguments);
        serializer.getTarget().put(node, evalNode);
    }


    @Override
    EvaluationNode compileForm(ContentStyleSerializer serializer, ParseState parseState, FormArguments formArguments)
    throws ExpressionException
    {
        return serializer.compileNode(parseState, formArguments);
    }
}

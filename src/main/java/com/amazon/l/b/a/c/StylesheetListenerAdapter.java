/*
 * Gives every StylesheetListener hook and the four generic ParseTreeListener callbacks an empty
 * body, so a concrete listener can subclass it and override only the rules it handles. Because
 * every body is empty, any hook that is not overridden does nothing during a walk, including the
 * ones for error nodes and plain tokens. The class has no fields, so one instance can serve
 * several walks unless a subclass adds state.
 */
package com.amazon.l.b.a.c;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StylesheetListenerAdapter implements StylesheetListener {

    @Override
    public void enterStylesheet(CssParser.StylesheetContext ctx) {}

    @Override
    public void exitStylesheet(CssParser.StylesheetContext ctx) {}

    @Override
    public void enterRuleset(CssParser.RulesetContext ctx) {}

    @Override
    public void exitRuleset(CssParser.RulesetContext ctx) {}

    @Override
    public void enterSelectorGroup(CssParser.SelectorGroupContext ctx) {}

    @Override
    public void exitSelectorGroup(CssParser.SelectorGroupContext ctx) {}

    @Override
    public void enterDeclaration(CssParser.DeclarationContext ctx) {}

    @Override
    public void exitDeclaration(CssParser.DeclarationContext ctx) {}

    @Override
    public void enterValue(CssParser.ValueContext ctx) {}

    @Override
    public void exitValue(CssParser.ValueContext ctx) {}

    @Override
    public void enterProperty(CssParser.PropertyContext ctx) {}

    @Override
    public void exitProperty(CssParser.PropertyContext ctx) {}

    @Override
    public void enterAtRule(CssParser.AtRuleContext ctx) {}

    @Override
    public void exitAtRule(CssParser.AtRuleContext ctx) {}

    @Override
    public void enterFontFace(CssParser.FontFaceContext ctx) {}

    @Override
    public void exitFontFace(CssParser.FontFaceContext ctx) {}

    @Override
    public void enterMedia(CssParser.MediaContext ctx) {}

    @Override
    public void exitMedia(CssParser.MediaContext ctx) {}

    /**
     * exitSelector sits before enterSelector only to mirror the interface; the walker's call order
     * does not depend on it.
     */
    @Override
    public void exitSelector(CssParser.SelectorContext ctx) {}

    @Override
    public void enterSelector(CssParser.SelectorContext ctx) {}

    @Override
    public void enterCombinator(CssParser.CombinatorContext ctx) {}

    @Override
    public void exitCombinator(CssParser.CombinatorContext ctx) {}

    @Override
    public void enterSimpleSelector(CssParser.SimpleSelectorContext ctx) {}

    @Override
    public void exitSimpleSelector(CssParser.SimpleSelectorContext ctx) {}

    @Override
    public void enterAttributeSelector(CssParser.AttributeSelectorContext ctx) {}

    @Override
    public void exitAttributeSelector(CssParser.AttributeSelectorContext ctx) {}

    @Override
    public void enterPseudo(CssParser.PseudoContext ctx) {}

    @Override
    public void exitPseudo(CssParser.PseudoContext ctx) {}

    @Override
    public void enterClassSelector(CssParser.ClassSelectorContext ctx) {}

    @Override
    public void exitClassSelector(CssParser.ClassSelectorContext ctx) {}

    @Override
    public void enterIdSelector(CssParser.IdSelectorContext ctx) {}

    @Override
    public void exitIdSelector(CssParser.IdSelectorContext ctx) {}

    @Override
    public void enterComment(CssParser.CommentContext ctx) {}

    @Override
    public void exitComment(CssParser.CommentContext ctx) {}

    @Override
    public void enterImport(CssParser.ImportContext ctx) {}

    @Override
    public void exitImport(CssParser.ImportContext ctx) {}

    /**
     * The walker calls this for each rule context just before that rule's specific enter hook, so
     * overriding it alone is enough to trace every rule.
     */
    @Override
    public void enterEveryRule(ParserRuleContext context) {}

    /**
     * Runs after the specific exit hook of each rule, so it sees a node only once all of its
     * children have been handled.
     */
    @Override
    public void exitEveryRule(ParserRuleContext context) {}

    /**
     * Receives the error-node leaves that parser recovery inserts; with this empty body they are
     * ignored.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {}

    /**
     * Receives each token leaf, such as identifiers and punctuation, between its parent's enter
     * and exit hooks; nothing is done with it here.
     */
    @Override
    public void visitTerminal(TerminalNode node) {}

}

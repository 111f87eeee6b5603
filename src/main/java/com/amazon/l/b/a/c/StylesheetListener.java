/*
 * Callback contract for walking a CssParser parse tree with ANTLR: each grammar rule, from the
 * whole stylesheet down to rulesets, selectors, declarations, at-rules, media, font-face, comments
 * and imports, gets an enter hook and an exit hook. A ParseTreeWalker calls a node's enter hook
 * before visiting its children and its exit hook after them, so an implementation can open state
 * on enter and close it on exit. The generic hooks for every rule, terminals and error nodes come
 * from ParseTreeListener. StylesheetListenerAdapter supplies empty bodies for all of them, so a
 * listener can override only the rules it needs.
 */
package com.amazon.l.b.a.c;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface StylesheetListener extends ParseTreeListener {

    void enterStylesheet(CssParser.StylesheetContext ctx);

    void exitStylesheet(CssParser.StylesheetContext ctx);

    void enterRuleset(CssParser.RulesetContext ctx);

    void exitRuleset(CssParser.RulesetContext ctx);

    void enterSelectorGroup(CssParser.SelectorGroupContext ctx);

    void exitSelectorGroup(CssParser.SelectorGroupContext ctx);

    void enterDeclaration(CssParser.DeclarationContext ctx);

    void exitDeclaration(CssParser.DeclarationContext ctx);

    void enterValue(CssParser.ValueContext ctx);

    void exitValue(CssParser.ValueContext ctx);

    void enterProperty(CssParser.PropertyContext ctx);

    void exitProperty(CssParser.PropertyContext ctx);

    void enterAtRule(CssParser.AtRuleContext ctx);

    void exitAtRule(CssParser.AtRuleContext ctx);

    void enterFontFace(CssParser.FontFaceContext ctx);

    void exitFontFace(CssParser.FontFaceContext ctx);

    void enterMedia(CssParser.MediaContext ctx);

    void exitMedia(CssParser.MediaContext ctx);

    /**
     * The exit hook is declared before the enter hook here, but declaration order has no effect;
     * the walker still calls enterSelector first.
     */
    void exitSelector(CssParser.SelectorContext ctx);

    void enterSelector(CssParser.SelectorContext ctx);

    void enterCombinator(CssParser.CombinatorContext ctx);

    void exitCombinator(CssParser.CombinatorContext ctx);

    void enterSimpleSelector(CssParser.SimpleSelectorContext ctx);

    void exitSimpleSelector(CssParser.SimpleSelectorContext ctx);

    void enterAttributeSelector(CssParser.AttributeSelectorContext ctx);

    void exitAttributeSelector(CssParser.AttributeSelectorContext ctx);

    void enterPseudo(CssParser.PseudoContext ctx);

    void exitPseudo(CssParser.PseudoContext ctx);

    void enterClassSelector(CssParser.ClassSelectorContext ctx);

    void exitClassSelector(CssParser.ClassSelectorContext ctx);

    void enterIdSelector(CssParser.IdSelectorContext ctx);

    void exitIdSelector(CssParser.IdSelectorContext ctx);
    
    void enterComment(CssParser.CommentContext ctx);

    void exitComment(CssParser.CommentContext ctx);
    
    void enterImport(CssParser.ImportContext ctx);

    void exitImport(CssParser.ImportContext ctx);

}

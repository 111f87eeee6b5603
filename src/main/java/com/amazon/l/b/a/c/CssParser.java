/*
 * Parses by hand-written recursive descent over an ANTLR token stream. Each rule method opens a
 * context with begin, adds tokens to it with match and closes it with end. Choices are made on one
 * token of lookahead, except that an identifier followed by '(' is taken as a function. The tree
 * is built from Rule contexts whose enterRule and exitRule call the matching StylesheetListener
 * methods when a walker visits them. The first syntax error stops the whole parse.
 */
package com.amazon.l.b.a.c;

import java.util.List;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * Parses page template layout files into a parse tree that a {@link StylesheetListener} walks.
 * The grammar, over the tokens of {@link TemplateLexer}:
 * <pre>
 * stylesheet        : (import | comment | ruleset)* EOF ;
 * import            : '@import' STRING ';' ;
 * comment           : COMMENT ;
 * ruleset           : '@page-template' '{' declaration* '}' ;
 * declaration       : (property | atRule) ';' | fontFace | selectorGroup | comment ;
 * property          : 'range-id' IDENT ;                  // the template covers a range
 * atRule            : 'anchor-id' IDENT ;                 // the template sits at an anchor
 * fontFace          : 'style' '{' (combinator | comment)* selector ;   // the template's own style
 * selectorGroup     : 'page-element' idSelector '{' media selector ;  // one element of the page
 * idSelector        : IDENT ;
 * media             : (combinator | comment)* ;
 * selector          : '}' ;
 * combinator        : simpleSelector ':' value (';' | &'}') ;          // one style declaration
 * simpleSelector    : IDENT ;
 * value             : attributeSelector+ ;
 * attributeSelector : function | IDENT | NUMBER | STRING | HASH | URL | ',' | OTHER ;
 * function          : IDENT '(' arguments ')' ;
 * arguments         : (argumentValues (',' argumentValues)*)? ;
 * argumentValues    : attributeSelector+ ;                // without ','
 * </pre>
 * A syntax error is reported to the error listeners and ends the parse with a
 * ParseCancellationException. Pseudo and class selectors have contexts but no rule of this
 * grammar produces them.
 */
public class CssParser extends Parser {

    /**
     * Listed in the order of the grammar's rules.
     */
    private static final String[] RULE_NAMES = {"stylesheet", "import", "comment", "ruleset", "declaration",
        "property", "atRule", "fontFace", "selectorGroup", "idSelector", "media", "selector", "combinator",
        "simpleSelector", "value", "attributeSelector", "function", "arguments", "argumentValues", "pseudo",
        "classSelector"};

    public CssParser(TokenStream input) {
        super(input);
    }

    public StylesheetContext stylesheet() {
        // With no parent, the root is not attached to anything by begin.
        StylesheetContext ctx = begin(new StylesheetContext(null));
        while (la() != Token.EOF) {
            if (la() == TemplateLexer.COMMENT) {
                comment(ctx);
            } else if (is(TemplateLexer.AT_KEYWORD, "@import")) {
                ImportContext imp = begin(new ImportContext(ctx));
                match(imp, TemplateLexer.AT_KEYWORD, null);
                match(imp, TemplateLexer.STRING, null);
                match(imp, TemplateLexer.SEMI, null);
                end(imp);
            } else {
                // Any other token falls to ruleset, so a stray token is reported there as a
                // mismatch with '@page-template'.
                ruleset(ctx);
            }
        }
        // EOF is added as a child but never consumed, so the stop token set by end is the last
        // real token.
        match(ctx, Token.EOF, null);
        return end(ctx);
    }

    private void comment(ParserRuleContext parent) {
        CommentContext ctx = begin(new CommentContext(parent));
        match(ctx, TemplateLexer.COMMENT, null);
        end(ctx);
    }

    private void ruleset(ParserRuleContext parent) {
        RulesetContext ctx = begin(new RulesetContext(parent));
        match(ctx, TemplateLexer.AT_KEYWORD, "@page-template");
        match(ctx, TemplateLexer.LBRACE, null);
        // There is no EOF check here, yet a file ending before '}' still ends with an error:
        // declaration falls to its last branch and fails on 'page-element'.
        while (la() != TemplateLexer.RBRACE) {
            declaration(ctx);
        }
        match(ctx, TemplateLexer.RBRACE, null);
        end(ctx);
    }

    private void declaration(ParserRuleContext parent) {
        DeclarationContext ctx = begin(new DeclarationContext(parent));
        if (la() == TemplateLexer.COMMENT) {
            comment(ctx);
        } else if (is(TemplateLexer.IDENT, "range-id") || is(TemplateLexer.IDENT, "anchor-id")) {
            // The keyword is tested again to choose the context. Both forms are a keyword and one
            // identifier, and their ';' belongs to the declaration, not to the inner context.
            ParserRuleContext condition = begin(is(TemplateLexer.IDENT, "range-id")
                    ? new PropertyContext(ctx) : new AtRuleContext(ctx));
            match(condition, TemplateLexer.IDENT, null);
            match(condition, TemplateLexer.IDENT, null);
            end(condition);
            match(ctx, TemplateLexer.SEMI, null);
        } else if (is(TemplateLexer.IDENT, "style")) {
            // A style block keeps its declarations directly under FontFaceContext, while a page
            // element wraps them in a MediaContext.
            FontFaceContext block = begin(new FontFaceContext(ctx));
            match(block, TemplateLexer.IDENT, null);
            match(block, TemplateLexer.LBRACE, null);
            declarations(block);
            selector(block);
            end(block);
        } else {
            // Every unrecognized start lands here, so an unknown keyword is reported as a mismatch
            // with 'page-element'.
            SelectorGroupContext element = begin(new SelectorGroupContext(ctx));
            match(element, TemplateLexer.IDENT, "page-element");
            IdSelectorContext id = begin(new IdSelectorContext(element));
            match(id, TemplateLexer.IDENT, null);
            end(id);
            match(element, TemplateLexer.LBRACE, null);
            MediaContext media = begin(new MediaContext(element));
            declarations(media);
            end(media);
            selector(element);
            end(element);
        }
        end(ctx);
    }

    /**
     * Holding only the closing brace, this gives the listener an event at the end of each block.
     */
    private void selector(ParserRuleContext parent) {
        SelectorContext ctx = begin(new SelectorContext(parent));
        match(ctx, TemplateLexer.RBRACE, null);
        end(ctx);
    }

    /** The style declarations and comments of a block, up to its closing brace. */
    private void declarations(ParserRuleContext parent) {
        // The EOF check ends the loop so that the caller's '}' match reports the missing brace.
        while (la() != TemplateLexer.RBRACE && la() != Token.EOF) {
            if (la() == TemplateLexer.COMMENT) {
                comment(parent);
                continue;
            }
            CombinatorContext ctx = begin(new CombinatorContext(parent));
            SimpleSelectorContext name = begin(new SimpleSelectorContext(ctx));
            match(name, TemplateLexer.IDENT, null);
            end(name);
            match(ctx, TemplateLexer.COLON, null);
            ValueContext value = begin(new ValueContext(ctx));
            // A value has at least one token and ends at ';', '}' or EOF. For example "color: red
            // }" ends before '}' with no semicolon.
            do {
                attributeSelector(value, false);
            } while (la() != TemplateLexer.SEMI && la() != TemplateLexer.RBRACE && la() != Token.EOF);
            end(value);
            // The ';' may be left out only before '}'; at EOF this match fails.
            if (la() != TemplateLexer.RBRACE) {
                match(ctx, TemplateLexer.SEMI, null);
            }
            end(ctx);
        }
    }

    private void attributeSelector(ParserRuleContext parent, boolean inArguments) {
        AttributeSelectorContext ctx = begin(new AttributeSelectorContext(parent));
        int type = la();
        // This is the only two-token lookahead: an identifier directly followed by '(' starts a
        // function.
        if (type == TemplateLexer.IDENT && _input.LA(2) == TemplateLexer.LPAREN) {
            FunctionContext function = begin(new FunctionContext(ctx));
            match(function, TemplateLexer.IDENT, null);
            match(function, TemplateLexer.LPAREN, null);
            ArgumentsContext arguments = begin(new ArgumentsContext(function));
            // After the first argument value a comma is required. "rgb(1, 2, 3)" gives three
            // ArgumentValues with comma terminals between them, and "f()" gives an empty
            // ArgumentsContext.
            while (la() != TemplateLexer.RPAREN) {
                if (arguments.getChildCount() > 0) {
                    match(arguments, TemplateLexer.COMMA, null);
                }
                ArgumentValuesContext values = begin(new ArgumentValuesContext(arguments));
                do {
                    // Inside arguments a comma is not a value, so it ends the current argument
                    // value; a nested function recurses through here.
                    attributeSelector(values, true);
                } while (la() != TemplateLexer.COMMA && la() != TemplateLexer.RPAREN);
                end(values);
            }
            end(arguments);
            match(function, TemplateLexer.RPAREN, null);
            end(function);
        } else if (type == TemplateLexer.IDENT || type == TemplateLexer.NUMBER || type == TemplateLexer.STRING
                || type == TemplateLexer.HASH || type == TemplateLexer.URL || type == TemplateLexer.OTHER
                || (type == TemplateLexer.COMMA && !inArguments)) {
            match(ctx, type, null);
        } else {
            // Any other token ends the parse here, including ':' and '{'; at EOF inside a function
            // this also prevents an endless loop.
            error("extraneous input " + getTokenErrorDisplay(_input.LT(1)) + " expecting a value");
        }
        end(ctx);
    }

    private int la() {
        return _input.LA(1);
    }

    /**
     * Both the type and the exact, case-sensitive text must match.
     */
    private boolean is(int type, String text) {
        return la() == type && text.equals(_input.LT(1).getText());
    }

    private void match(ParserRuleContext ctx, int type, String text) {
        Token token = _input.LT(1);
        // On a mismatch, error throws before the token is added, so the tree holds only tokens
        // that matched. The expected text is quoted when given, otherwise it is the vocabulary's
        // display name or "<EOF>".
        if (token.getType() != type || (text != null && !text.equals(token.getText()))) {
            String expected = text != null ? "'" + text + "'"
                    : type == Token.EOF ? "<EOF>" : getVocabulary().getDisplayName(type);
            error("mismatched input " + getTokenErrorDisplay(token) + " expecting " + expected);
        }
        ctx.addChild(new TerminalNodeImpl(token));
        // EOF is never consumed, so LA(1) keeps returning it.
        if (type != Token.EOF) {
            _input.consume();
        }
    }

    private void error(String message) {
        // The listeners get the current token and the message, then the exception leaves
        // stylesheet(); there is no recovery and no tree is returned.
        notifyErrorListeners(_input.LT(1), message, null);
        throw new ParseCancellationException(message);
    }

    private <T extends ParserRuleContext> T begin(T ctx) {
        // The context joins its parent at begin, so children appear in the order they were begun.
        ctx.start = _input.LT(1);
        if (ctx.getParent() != null) {
            ctx.getParent().addChild(ctx);
        }
        return ctx;
    }

    private <T extends ParserRuleContext> T end(T ctx) {
        // stop is the last consumed token. For an empty MediaContext, start is the '}' token and
        // stop is the '{' before it.
        ctx.stop = _input.LT(-1);
        return ctx;
    }

    @Override
    @Deprecated
    public String[] getTokenNames() {
        return TemplateLexer.TOKEN_NAMES;
    }

    @Override
    public String[] getRuleNames() {
        return RULE_NAMES;
    }

    @Override
    public String getGrammarFileName() {
        return "CssParser";
    }

    @Override
    public ATN getATN() {
        // The rule methods choose by lookahead themselves and build no ATN.
        return null;
    }

    /** A node of the parse tree that calls its enter and exit methods of a StylesheetListener. */
    abstract static class Rule extends ParserRuleContext {
        Rule(ParserRuleContext parent) {
            // Contexts are built with invoking state -1.
            super(parent, -1);
        }

        abstract void enter(StylesheetListener listener);

        abstract void exit(StylesheetListener listener);

        /**
         * A listener of any other type gets no rule-specific call from these nodes.
         */
        @Override
        public void enterRule(ParseTreeListener listener) {
            if (listener instanceof StylesheetListener) {
                enter((StylesheetListener) listener);
            }
        }

        @Override
        public void exitRule(ParseTreeListener listener) {
            if (listener instanceof StylesheetListener) {
                exit((StylesheetListener) listener);
            }
        }
    }

    public static class StylesheetContext extends Rule {
        StylesheetContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterStylesheet(this); }
        void exit(StylesheetListener l) { l.exitStylesheet(this); }
    }

    public static class ImportContext extends Rule {
        ImportContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterImport(this); }
        void exit(StylesheetListener l) { l.exitImport(this); }
    }

    public static class CommentContext extends Rule {
        CommentContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterComment(this); }
        void exit(StylesheetListener l) { l.exitComment(this); }
    }

    public static class RulesetContext extends Rule {
        RulesetContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterRuleset(this); }
        void exit(StylesheetListener l) { l.exitRuleset(this); }
    }

    public static class DeclarationContext extends Rule {
        DeclarationContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterDeclaration(this); }
        void exit(StylesheetListener l) { l.exitDeclaration(this); }
    }

    public static class PropertyContext extends Rule {
        PropertyContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterProperty(this); }
        void exit(StylesheetListener l) { l.exitProperty(this); }
    }

    public static class AtRuleContext extends Rule {
        AtRuleContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterAtRule(this); }
        void exit(StylesheetListener l) { l.exitAtRule(this); }
    }

    public static class FontFaceContext extends Rule {
        FontFaceContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterFontFace(this); }
        void exit(StylesheetListener l) { l.exitFontFace(this); }
    }

    public static class SelectorGroupContext extends Rule {
        SelectorGroupContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterSelectorGroup(this); }
        void exit(StylesheetListener l) { l.exitSelectorGroup(this); }
    }

    public static class IdSelectorContext extends Rule {
        IdSelectorContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterIdSelector(this); }
        void exit(StylesheetListener l) { l.exitIdSelector(this); }
    }

    public static class MediaContext extends Rule {
        MediaContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterMedia(this); }
        void exit(StylesheetListener l) { l.exitMedia(this); }
    }

    public static class SelectorContext extends Rule {
        SelectorContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterSelector(this); }
        void exit(StylesheetListener l) { l.exitSelector(this); }
    }

    public static class CombinatorContext extends Rule {
        CombinatorContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterCombinator(this); }
        void exit(StylesheetListener l) { l.exitCombinator(this); }
    }

    public static class SimpleSelectorContext extends Rule {
        SimpleSelectorContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterSimpleSelector(this); }
        void exit(StylesheetListener l) { l.exitSimpleSelector(this); }
    }

    public static class ValueContext extends Rule {
        ValueContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterValue(this); }
        void exit(StylesheetListener l) { l.exitValue(this); }
    }

    public static class AttributeSelectorContext extends Rule {
        AttributeSelectorContext(ParserRuleContext parent) { super(parent); }
        /**
         * Returns null when the value token is not a function.
         */
        public FunctionContext function() { return getRuleContext(FunctionContext.class, 0); }
        void enter(StylesheetListener l) { l.enterAttributeSelector(this); }
        void exit(StylesheetListener l) { l.exitAttributeSelector(this); }
    }

    /** Function, argument and argument value nodes have no listener methods of their own. */
    public static class FunctionContext extends ParserRuleContext {
        FunctionContext(ParserRuleContext parent) { super(parent, -1); }
        public ArgumentsContext arguments() { return getRuleContext(ArgumentsContext.class, 0); }
    }

    public static class ArgumentsContext extends ParserRuleContext {
        ArgumentsContext(ParserRuleContext parent) { super(parent, -1); }
        /**
         * Only the values, in order; the comma terminals between them are not included.
         */
        public List<ArgumentValuesContext> argumentValues() { return getRuleContexts(ArgumentValuesContext.class); }
    }

    public static class ArgumentValuesContext extends ParserRuleContext {
        ArgumentValuesContext(ParserRuleContext parent) { super(parent, -1); }
        /**
         * Each entry may itself hold a nested function.
         */
        public List<AttributeSelectorContext> tokens() { return getRuleContexts(AttributeSelectorContext.class); }
    }

    public static class PseudoContext extends Rule {
        PseudoContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterPseudo(this); }
        void exit(StylesheetListener l) { l.exitPseudo(this); }
    }

    public static class ClassSelectorContext extends Rule {
        ClassSelectorContext(ParserRuleContext parent) { super(parent); }
        void enter(StylesheetListener l) { l.enterClassSelector(this); }
        void exit(StylesheetListener l) { l.exitClassSelector(this); }
    }
}

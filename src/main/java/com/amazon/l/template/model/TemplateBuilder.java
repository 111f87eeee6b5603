/*
 * Turns the CSS parse tree into a list of page templates as the ANTLR walker fires enter and exit
 * callbacks. Each ruleset opens one PageTemplate; a property node supplies a range condition and
 * an at-rule node an anchor condition for its root. A selector group adds a PageElement, a
 * font-face node opens the template's own style block and a media node opens the element's block.
 * Combinator nodes start one StyleDeclaration in the open block, a simple selector gives its
 * property name and attribute selectors give its values, with a function call formatted as one
 * value. State lives in the current fields, so callbacks must arrive in this nested order.
 */
package com.amazon.l.template.model;

import static com.amazon.l.css.CssSymbols.CLOSE_PAREN;
import static com.amazon.l.css.CssSymbols.COMMA;
import static com.amazon.l.css.CssSymbols.OPEN_PAREN;
import static com.amazon.l.css.CssSymbols.SPACE;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.Validate;

import com.amazon.l.b.a.b.Declaration;
import com.amazon.l.b.a.b.Expression;
import com.amazon.l.b.a.b.ExpressionVisitor;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.l.b.a.c.CssParser;
import com.amazon.l.b.a.c.StylesheetListenerAdapter;

public class TemplateBuilder extends StylesheetListenerAdapter {

    /**
     * Finished templates, in the order their rulesets close.
     */
    private final List<Stylesheet> templates;
    /**
     * Template for the ruleset being walked; null between rulesets.
     */
    private Stylesheet currentTemplate = null;
    private Expression currentStyleBlock = null;
    private Declaration currentElement = null;
    /**
     * Declaration receiving the keyword and values; set only between entering and exiting a
     * combinator.
     */
    private ExpressionVisitor currentProperty = null; 
    /**
     * Attribute selector whose function is being formatted; while set, nested attribute selectors
     * are skipped.
     */
    private CssParser.AttributeSelectorContext outerFunctionSelector = null;
    
    public TemplateBuilder() {
        templates = new ArrayList<Stylesheet>();
    }
    
    @Override
    public void enterRuleset (final CssParser.RulesetContext ctx) {
        // Rulesets cannot nest: entering one while another is open throws
        // IllegalArgumentException.
        Validate.isTrue(currentTemplate == null, "There should not be any page template instance being parsed");
        
        currentTemplate = new PageTemplate();
    }
    
    @Override
    public void exitRuleset (final CssParser.RulesetContext ctx) {
        Validate.notNull(currentTemplate, "Current Page template is not set");
        
        // The template is stored only on exit, after all its children have been walked.
        templates.add(currentTemplate);
        currentTemplate = null;
    }
    
    @Override
    public void enterProperty(final CssParser.PropertyContext ctx) {
       // Extract out the range element ID based on which the condition is computed 
       final List<ParseTree> children = ctx.children;
       
       Validate.notNull(children, "Range childnodes cannot be null");
       Validate.isTrue(children.size() == 2,
                       "Range must have 2 child nodes ['range-id' literal and actual element id which represents the range");
       
       // The first child is the literal the message names; only the second child's text becomes
       // the condition id.
       final String rangeId = children.get(1).getText();
       
       RangeBasedCondition condition = new RangeBasedCondition(rangeId);
       // currentTemplate is not checked here, so the property must lie inside a ruleset or this
       // call fails on null.
       currentTemplate.setRoot(condition);
    }
    
    @Override
    public void enterAtRule(final CssParser.AtRuleContext ctx) {
        // Extract out the position element ID based on which the condition is computed 
        final List<ParseTree> children = ctx.children;
        
        Validate.notNull(children, "Anchor condition childnodes cannot be null");
        Validate.isTrue(children.size() == 2,
                        "Anchor condition must have 2 child nodes " +
                        "['anchor-id' literal and actual element id which represents the position");
        
        // As in enterProperty, only the second child's text is kept, and setRoot rejects it if a
        // range condition was already set.
        final String anchorId = children.get(1).getText();
        
        AnchorBasedCondition condition = new AnchorBasedCondition(anchorId);
        currentTemplate.setRoot(condition);
    }
    
    @Override
    public void enterSelectorGroup(final CssParser.SelectorGroupContext ctx) {
        Validate.notNull(currentTemplate, "Current Page Template cannot be NULL");
        
        final List<ParseTree> children = ctx.children;
        Validate.notNull(children, "Page template child nodes cannot be null");
        // Exactly five children are required, though only the second is read.
        Validate.isTrue(children.size() == 5,
                        "Page element must have 5 child nodes " +
                        "[page-element literal and actual element id which represents the element");
        
        // The element id is the second child of the selector group
        final String elementId = children.get(1).getText();
        currentElement = new PageElement(elementId);
        // The element joins the template at once, before its style block exists; enterMedia fills
        // the block later through currentElement.
        currentTemplate.addDeclaration(currentElement);
    }
    
    @Override
    public void exitSelectorGroup(final CssParser.SelectorGroupContext ctx) {
        Validate.isTrue(currentElement != null, "Current Page element cannot be null");
        // Clearing here makes any media node outside a selector group fail its null check.
        currentElement = null;
    }
    
    @Override
    public void enterFontFace(final CssParser.FontFaceContext ctx) {
        Validate.notNull(currentTemplate, "Current Page Template cannot be NULL");
        // The template-level block becomes the target for following combinators; a second
        // font-face in one ruleset is rejected by setExpression.
        currentStyleBlock = new StyleDeclarationBlock();
        currentTemplate.setExpression(currentStyleBlock);
    }
    
    @Override
    public void enterMedia(final CssParser.MediaContext ctx) {
        Validate.notNull(currentElement, "Current Page Element cannot be NULL");
        // Replaces whatever block was current, so following declarations go into this element's
        // block.
        currentStyleBlock = new StyleDeclarationBlock();
        currentElement.setValue(currentStyleBlock);
    }
    
    @Override
    public void enterSelector(final CssParser.SelectorContext ctx) {
        Validate.isTrue(currentStyleBlock != null, "Current Style Declaration block cannot be null");
        // After this, a combinator needs a new font-face or media node before it, since
        // enterCombinator calls accept on this field.
        currentStyleBlock = null;
    }
    
    @Override
    public void enterCombinator(final CssParser.CombinatorContext ctx) {
        currentProperty = new StyleDeclaration();
        // The declaration is added empty; because the block reads results only when rendered, the
        // keyword and values set afterwards still appear.
        currentStyleBlock.accept(currentProperty);
    }
    
    @Override
    public void exitCombinator(final CssParser.CombinatorContext ctx) {
         // Clearing makes a simple selector or attribute selector outside a combinator fail on a
         // null property.
         currentProperty = null;
    }
    
    @Override 
    public void enterSimpleSelector(final CssParser.SimpleSelectorContext ctx) {
        Validate.notNull(currentProperty, "No Current Style property set");
        // A later simple selector in the same combinator overwrites the property name, since
        // visitKeyword replaces it.
        currentProperty.visitKeyword(ctx.getText());
    }
    
    @Override
    public void enterAttributeSelector(final CssParser.AttributeSelectorContext ctx) {
        
        /**
         * We handle only top level function call. SO in order to avoid revisit processed 
         * sub elements in one function, move on as soon as we have encountered a function 
         * as the arguments contained in the function have already been traversed by 
         * the walker 
         */
        
        if (outerFunctionSelector != null) {
            // Skips attribute selectors nested in a function that has already been formatted as a
            // whole.
            return;
        }
        
        String attributeValue = null;
        final CssParser.FunctionContext functionContext = ctx.function();
        if (functionContext != null) {
           // Records this node so its nested selectors are skipped until exitAttributeSelector
           // sees the same node.
           attributeValue = formatFunction(functionContext);
           outerFunctionSelector = ctx;
        } else {
           // Plain values are taken as the node's raw token text.
           attributeValue = ctx.getText();
        }
        
        // Requires an open combinator, since currentProperty is null otherwise.
        currentProperty.visitLiteral(attributeValue);
    }
    
    @Override
    public void exitAttributeSelector(final CssParser.AttributeSelectorContext ctx) {
        // Cleared only on leaving the attribute that opened the outer call.
        if (ctx == outerFunctionSelector) {
            // Identity comparison makes only the outer function's exit turn value collection back
            // on.
            outerFunctionSelector = null;
        }
    }
    
    /**
     * Formats CSS functions (<function-name> ( ([Argument] [,])* [Argument]) 
     * @param ctx Validated Function Context
     * @return Formatted Function
     */
    private String formatFunction(final CssParser.FunctionContext ctx) {
         StringBuilder builder = new StringBuilder();
         
         Validate.notNull(ctx, "Input Function context cannot be NULL");
         
         /**
          * CSSFunctions - 4 Tokens in total 
          * <NAME> ( Arguments, ... , ) 
          */
         Validate.isTrue(ctx.getChildCount() == 4,
                         "Function Parser token should have internally 4 tokens in it : 'Func_Name', '(', 'ARGs', and  ')'");
         
         // Check opening and closing brackets are in accordance too
         Validate.isTrue(ctx.getChild(1).getText().equals(OPEN_PAREN), "The second token should be Open Paranthesis (");
         Validate.isTrue(ctx.getChild(3).getText().equals(CLOSE_PAREN), "The fourth token should be Close Paranthesis )");
         
         // Extract out Function Name
         final String name = ctx.getChild(0).getText();
         // Extract out Arguments
         final String arguments = formatArguments(ctx.arguments());
         
         // Example: a function named f with argument groups [a b] and [c] is rebuilt as f(a b,c).
         builder.append(name);
         builder.append(OPEN_PAREN);
         builder.append(arguments);
         builder.append(CLOSE_PAREN);
         
         return builder.toString();
    }
    
    /**
     * Formats Arguments for CSS functions
     * @param ctx Validated Argument Context
     * @return Formatted Arguments
     */
    private String formatArguments(final CssParser.ArgumentsContext ctx) {
        Validate.notNull(ctx, "Input Agrument Context cannot be null");
        StringBuilder builder = new StringBuilder();
        
        final List<CssParser.ArgumentValuesContext> valuesContext = ctx.argumentValues();
        
        for (int i=0; i<valuesContext.size(); i++) {
            builder.append(formatArgument(valuesContext.get(i)));
            // Commas go only between arguments: three give x,y,z, one gives just x, and an empty
            // list gives an empty string.
            if (i != (valuesContext.size()-1))
                builder.append(COMMA);
        }
        
        return builder.toString();
    }
    
    /**
     * Formats Argument for CSS functions
     *
     * @param ctx Validated ArgumentValues Context
     * @return Formatted Argument
     */
    private String formatArgument(final CssParser.ArgumentValuesContext ctx) {
        Validate.notNull(ctx, "Input Agrument Value Context cannot be null");
        StringBuilder builder = new StringBuilder();
        
        final List<CssParser.AttributeSelectorContext> tokens = ctx.tokens();
        
        for (CssParser.AttributeSelectorContext token: tokens) {
            // Tokens inside one argument are joined by single spaces and trim removes the last, so
            // tokens a and b give a b.
            builder.append(token.getText());
            builder.append(SPACE);
        }
        
        return builder.toString().trim();
    }
    
    public List<Stylesheet> getTemplates() {
        // Returns the live list, which is complete only after the walker finishes.
        return templates;
    }
}

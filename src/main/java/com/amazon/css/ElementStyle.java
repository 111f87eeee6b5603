/*
 * Builds one element's cascade. addRule stores each matched rule with a weight from its best
 * matching selector and its position, and setInlineStyleText stores the style attribute.
 * getComputedStyle merges these into one winning declaration per property. The count methods
 * instead ask how many sources set a property at all, without any cascade. Rules must be added in
 * stylesheet order, because the position breaks ties between equal weights.
 */
package com.amazon.css;

import com.steadystate.css.dom.CSSStyleDeclarationImpl;
import com.steadystate.css.dom.Property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Selector;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/**
 * The cascaded style of one element: the declarations of the stylesheet rules that match it and of
 * its style attribute, ordered by importance, selector specificity and source order.
 */
public class ElementStyle {

    private static final Pattern ID_PART = Pattern.compile("#[\\w-]+");
    /**
     * Counts classes, attribute selectors and single-colon pseudo-classes with any arguments.
     */
    private static final Pattern CLASS_PART = Pattern.compile("\\.[\\w-]+|\\[[^\\]]*\\]|(?<!:):[\\w-]+(\\([^)]*\\))?");
    /**
     * A type name counts only at the start or after whitespace or a combinator, so the text after
     * a dot, hash or colon is skipped.
     */
    private static final Pattern TYPE_PART = Pattern.compile("(^|[\\s>+~])([a-zA-Z][\\w-]*)");

    /** One source of declarations: a rule (with its specificity) or the style attribute. */
    private static final class Source {
        final CSSStyleDeclaration declaration;
        final int specificity;
        /**
         * Index in rules at the time of adding; it decides between rules of equal specificity.
         */
        final int order;

        Source(CSSStyleDeclaration declaration, int specificity, int order) {
            this.declaration = declaration;
            this.specificity = specificity;
            this.order = order;
        }
    }

    private final Element element;
    private final List<Source> rules = new ArrayList<Source>();
    /**
     * Null until setInlineStyleText; when it is set, it outranks every rule of the same
     * importance.
     */
    private CSSStyleDeclaration inlineStyle;

    public ElementStyle(Element element) {
        this.element = element;
        this.inlineStyle = null;
    }

    /**
     * Adds a rule that matched the element; its weight is that of the most specific of the given
     * selectors that matches the element.
     */
    public void addRule(CSSStyleRule rule, Set<String> selectors) {
        // -1 means no selector has matched yet.
        int best = -1;
        for (String selector : selectors) {
            try {
                if (element.is(selector)) {
                    best = Math.max(best, specificity(selector));
                }
            } catch (Selector.SelectorParseException | IllegalArgumentException e) {
                // A selector that jsoup cannot parse is weighted as though it matched.
                best = Math.max(best, specificity(selector));
            }
        }
        // A rule with no matching selector is still kept, with weight 0.
        rules.add(new Source(rule.getStyle(), Math.max(best, 0), rules.size()));
    }

    public void setInlineStyleText(String cssText) throws IOException {
        this.inlineStyle = CssParserSupport.parseStyle(cssText);
    }

    /**
     * The declarations that win the cascade, one per property.
     */
    public CSSStyleDeclaration getComputedStyle() {
        List<Source> ordered = new ArrayList<Source>(rules);
        // Sorted ascending, so the later and more specific sources come last and overwrite earlier
        // ones in the loop below.
        Collections.sort(ordered, Comparator.<Source>comparingInt(s -> s.specificity).thenComparingInt(s -> s.order));
        if (inlineStyle != null) {
            // Added after the sort, so the inline style is always last.
            ordered.add(new Source(inlineStyle, Integer.MAX_VALUE, Integer.MAX_VALUE));
        }
        Map<String, Property> winners = new LinkedHashMap<String, Property>();
        // Normal declarations are merged first and important ones second, so any !important value
        // beats every normal one. For example, p {color:red} and .a {color:blue} with an inline
        // green gives green, but p {color:red !important} gives red.
        for (boolean important : new boolean[] {false, true}) {
            for (Source source : ordered) {
                for (Property property : properties(source.declaration)) {
                    if (property.isImportant() == important) {
                        // Removing before putting moves the property to the end of the map's
                        // order, so the result lists properties in the order they last won.
                        winners.remove(property.getName());
                        winners.put(property.getName(), property);
                    }
                }
            }
        }
        CSSStyleDeclarationImpl computed = new CSSStyleDeclarationImpl();
        for (Property property : winners.values()) {
            computed.addProperty(property);
        }
        return computed;
    }

    public int getFontFamilyCount() {
        return countSources("font-family", "font");
    }

    public int getColorCount() {
        return countSources("color");
    }

    public int getBackgroundCount() {
        return countSources("background-color", "background");
    }

    public boolean hasBackgroundImage() {
        CSSStyleDeclaration computed = getComputedStyle();
        String image = computed.getPropertyValue("background-image").trim();
        return (!image.isEmpty() && !"none".equalsIgnoreCase(image))
            || computed.getPropertyValue("background").contains("url(");
    }

    /**
     * How many sources (rules and the style attribute) declare one of the properties.
     */
    private int countSources(String... names) {
        List<CSSStyleDeclaration> sources = new ArrayList<CSSStyleDeclaration>();
        for (Source rule : rules) {
            sources.add(rule.declaration);
        }
        if (inlineStyle != null) {
            sources.add(inlineStyle);
        }
        int count = 0;
        for (CSSStyleDeclaration declaration : sources) {
            for (String name : names) {
                if (!declaration.getPropertyValue(name).isEmpty()) {
                    count++;
                    // Each source counts once, even when it sets both the longhand and the
                    // shorthand.
                    break;
                }
            }
        }
        return count;
    }

    private static List<Property> properties(CSSStyleDeclaration declaration) {
        if (declaration instanceof CSSStyleDeclarationImpl) {
            return ((CSSStyleDeclarationImpl) declaration).getProperties();
        }
        // Declarations of other types add no properties to the cascade.
        return Collections.emptyList();
    }

    /**
     * Selector specificity as ids * 10000 + classes, attributes and pseudo-classes * 100 + types.
     */
    static int specificity(String selector) {
        // Pseudo-elements are stripped, so they add no weight.
        String text = selector.replaceAll("::[\\w-]+", "");
        int ids = count(ID_PART, text);
        int classes = count(CLASS_PART, text);
        // Bracket and parenthesis contents are removed first, so words inside attribute values or
        // :not(...) arguments are not counted as types.
        int types = count(TYPE_PART, text.replaceAll("\\[[^\\]]*\\]|\\([^)]*\\)", ""));
        // For example, "div#main .note > p:first-child" has 1 id, 2 classes (.note, :first-child)
        // and 2 types (div, p), giving 10202.
        return ids * 10000 + classes * 100 + types;
    }

    private static int count(Pattern pattern, String text) {
        int n = 0;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            n++;
        }
        return n;
    }
}

package com.amazon.adapter.dropstyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.amazon.text.style.TextStyle;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identity and ordering use the index and the selector only; the file name and the stored values
 * are left out.
 */
public class AffectedElement implements Comparable {

    private final String name;
    private final int index;
    private final String selector;
    private final Set<AffectedStyle> styles;
    private final Set<AffectedStyle> attributes;
    /**
     * Render tree values read from the process output, one per property.
     */
    private final Map<RenderTreeProperty, String> values;
    /**
     * Null until setResult is called; it is passed to LogUtil as is.
     */
    private TextStyle result;

    /**
     * create a new AffectedElement
     *
     * @param name     name of the html file
     * @param index    the mapping index
     * @param selector the selector, or null
     */
    public AffectedElement(String name, int index, String selector) {
        this.name = name;
        this.index = index;
        this.styles = new HashSet<AffectedStyle>();
        this.attributes = new HashSet<AffectedStyle>();
        this.selector = selector;
        this.values = new HashMap<RenderTreeProperty, String>();
        this.result = null;
    }

    public void setResult(TextStyle result) {
        this.result = result;
    }

    public TextStyle getResult() {
        return result;
    }

    public void setValue(RenderTreeProperty property, String value) {
        this.values.put(property, value);
    }

    public String getValue(RenderTreeProperty property) {
        return this.values.get(property);
    }

    /**
     * this method adds the actual and the replaced style value to the element by
     * creating an AffectedStyle
     *
     * @param styleName     name of the style e.g. margin-top
     * @param actualValue   actual value which was there in input
     * @param replacedValue replaced value
     * @param source        source style from YJ mapping
     */
    public void addStyle(String styleName, String actualValue, String replacedValue, ElementStyle source) {
        AffectedStyle style = new AffectedStyle(styleName, actualValue, replacedValue, source);
        // Duplicates, ignoring case, are dropped by AffectedStyle.equals, so the first source is
        // kept.
        styles.add(style);
    }

    /**
     * this method adds the actual and the replaced attr value to the element by
     * creating an AffectedStyle
     *
     * @param attrName      name of the attribute
     * @param actualValue   actual value which was there in input
     * @param replacedValue replaced value
     * @param source        source style from YJ mapping
     */
    public void addAttribute(String attrName, String actualValue, String replacedValue, ElementStyle source) {
        AffectedStyle attribute = new AffectedStyle(attrName, actualValue, replacedValue, source);
        attributes.add(attribute);
    }

    public Set<AffectedStyle> getStyles() {
        return styles;
    }

    public Set<AffectedStyle> getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public String getSelector() {
        return selector;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCode = new HashCodeBuilder();
        if (selector != null) {
            hashCode.append(selector);
        }

        // Hashes the same fields that compareElements treats as equal, so equal elements get equal
        // hashes.
        hashCode.append(index);
        return hashCode.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AffectedElement)) {
            return false;
        }

        return compareElements((AffectedElement)obj) == 0;
    }

    /**
     * Orders by index first; a null selector sorts after any non-null one. A null node counts as
     * larger than this one.
     */
    public int compareElements(AffectedElement node) {
        if (node == null) {
            return -1;
        }

        if(index != node.getIndex()) {
            // Subtraction can overflow for indexes far apart in sign; it is correct for
            // non-negative indexes.
            return index - node.getIndex();
        }

        if (selector == null && node.getSelector() == null) {
            return 0;
        }
        if (selector == null) {
            return 1;
        }
        if (node.getSelector() == null) {
            return -1;
        }
        if (selector.equals(node.getSelector())) {
            return 0;
        }
        return selector.compareTo(node.getSelector());
    }

    @Override
    public int compareTo(Object obj) {
        // A non-AffectedElement argument throws ClassCastException.
        return compareElements((AffectedElement)obj);
    }
}

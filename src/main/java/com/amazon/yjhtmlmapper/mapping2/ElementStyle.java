/*
 * ElementStyle holds an HTML element's name and CSS style map, with either an attribute map or
 * text contents. Layout and extra styles can be set after construction. Getters replace absent
 * maps with empty ones, so callers never get a null map. Equality and hashing use only the name,
 * styles and attributes.
 */
package com.amazon.yjhtmlmapper.mapping2;

import com.amazon.semantic.model.HtmlSemanticInfo;
import com.amazon.semantic.model.SemanticTypeHolder;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ElementStyle {

    private final String key;
    private final Map<String, String> styles;
    private final Map<String, String> attributes;

    /**
     * Both fields stay null until their setters run; only the second constructor clears layout
     * explicitly.
     */
    private Map<String, String> extraStyles;
    private SemanticTypeHolder layout;

    /**
     * Only the text constructor sets this; it is null for the other two constructors.
     */
    private final String text;

    private HtmlSemanticInfo elementType;

    public ElementStyle(final String elementName, final Map<String, String> styleMap, final Map<String, String> attributeMap) {
        key = elementName;
        styles = styleMap;
        attributes = attributeMap;
        text = null;
        extraStyles = null;
    }

    /**
     * Attributes are null here, so getAttributes returns an empty map for text elements.
     */
    public ElementStyle(final String elementName, final Map<String, String> styleMap, final String textContents) {
        key = elementName;
        styles = styleMap;
        text = textContents;
        attributes = null;
        extraStyles = null;
        layout = null;
    }

    /**
     * The copy shares orig's map objects instead of copying them. A null map in orig becomes an
     * empty map here because the getters substitute one. Text, layout and extra styles are not
     * carried over.
     */
    public ElementStyle(ElementStyle orig) {
        this.key = orig.getKey();
        this.styles = orig.getStyles();
        this.attributes = orig.getAttributes();
        this.text = null;
    }


    public String getKey() {
        return key;
    }

    /**
     * The substituted map is an immutable Collections.emptyMap, so callers cannot add entries to
     * it.
     */
    public Map<String, String> getStyles() {
        // always return valid Map
        if (styles != null) {
            return styles;
        }
        return Collections.emptyMap();
    }

    public Map<String, String> getAttributes() {
        // always return valid Map
        if (attributes != null) {
            return attributes;
        }
        return Collections.emptyMap();
    }

    public SemanticTypeHolder getLayout() {
        return layout;
    }

    public void setLayout(final SemanticTypeHolder layout) {
        this.layout = layout;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getExtraStyles() {
        // always return valid Map
        if (extraStyles != null) {
            return extraStyles;
        }
        return Collections.emptyMap();
    }

    public void setExtraStyles(Map<String, String> extra) {
        this.extraStyles = extra;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ElementStyle)) {
            return false;
        }
        ElementStyle tV = (ElementStyle) obj;

        // A null key on this side matches a null or empty key on the other side.
        boolean equal = true;
        if (this.key != null) {
            if (tV.getKey() == null || tV.getKey().isEmpty()) {
                return false;
            }
            equal = this.key.compareTo(tV.getKey()) == 0;
        } else {
            if (tV.getKey() != null && !tV.getKey().isEmpty()) {
                return false;
            }
        }
        if (equal) {
            // Checking sizes first lets a one-way containment loop prove equality. It also keeps
            // the direct reads of this.styles from running when this side has no map.
            if (tV.getStyles().size() != getStyles().size()) {
                return false;
            }
            Iterator<String> styleIter = tV.getStyles().keySet().iterator();
            while (styleIter.hasNext()) {
                String key = styleIter.next();
                // compareTo needs an exact, case-sensitive match, so "Red" and "red" differ.
                if ((!this.styles.containsKey(key)) || (this.styles.get(key).compareTo(tV.getStyles().get(key)) != 0)) {
                    return false;
                }
            }

            if (tV.getAttributes().size() != getAttributes().size()) {
                return false;
            }
            Iterator<String> attrIter = tV.getAttributes().keySet().iterator();
            while (attrIter.hasNext()) {
                String attr = attrIter.next();
                if ((!this.attributes.containsKey(attr)) || (this.attributes.get(attr).compareTo(tV.getAttributes().get(attr)) != 0)) {
                    return false;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // A null key and an empty key both hash to 0, so elements that equals treats as alike get
        // the same hash.
        int result = (key == null) ? 0 : key.hashCode();
        result = 31 * result + getStyles().hashCode();
        return 31 * result + getAttributes().hashCode();
    }

    @Override
    public String toString() {
        // For example, key p with styles {color=red} and no attributes prints "{p}{color=red}{}".
        return "{" + key + "}" + getStyles() + getAttributes();
    }

}

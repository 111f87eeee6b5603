/*
 * Wraps a DOM node, or a tag name with a ready style map, so style code can read the tag,
 * attributes and CSS declarations without going back to the DOM. The element constructor sorts
 * attributes into the raw style string, the raw computedstyle string and a lower-cased map of the
 * rest. HtmlStyles.parseInlineStyle turns the two strings into maps only on first request, and the
 * maps are then cached. Callers may edit the cached maps and the attributes and write them back
 * with applyToElement. The sibling, child and parent accessors build new, unparsed wrappers on
 * every call, so parsed state is never shared between them.
 */
package com.amazon.adapter.html.style;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.error.CheckedLoggingException;
import com.amazon.html.style.StyleMapProvider;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.kfx.features.Pair;

public class StyledNode implements StyleMapProvider {
    
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    
    /**
     * TagName with prefix removed if present
     */
    private String tagName = ""; // non-null for DOM element nodes 
    
    /**
     * Set only when the constructor is asked to parse a prefix; null otherwise.
     */
    private String prefix;

    /**
     * All keys in lower case.
     */
    private Map<String, String> attributes; // Holds all attributes other than "style" and "computedstyle".  

    /**
     * Default "" for DOM nodes; the tag-and-styles constructor sets both raw strings to null.
     */
    private String styleAttribute = "";  // For original style
    private String computedStyleAttribute = "";	// For computed value of style
    
    /**
     * Null until first built; the tag-and-styles constructor supplies it directly.
     */
    private Map<String, String> styleMap;   // Parsed from styleAttribute 
    private Map<String, String> computedStyleMap;
    /**
     * Cached parse of the amzn-source-info attribute, built by getSourceInfo.
     */
    private Map<String, String> sourceInfo;
    
    private final Node node; 
    private String text;  // For text nodes

    
    private RenderSettingFeatures context;
    
    /**
     * Defaults to false; only setHidden changes it.
     */
    private boolean hidden;
    
    /**
     * Element nodes fill the tag, prefix and attribute map, and text nodes store their text; any
     * other node type, or null, sets only node and leaves attributes null.
     */
    public StyledNode(Node node, boolean parsePrefix) {
        this.node = node;
        text = null;
        if (null != node && node.getNodeType() == Node.ELEMENT_NODE) {
            tagName = node.getNodeName();

            if (parsePrefix) {
                Pair<String, String> result = HtmlStyles.splitPrefixedValue(tagName);
                this.prefix = result.getFirst();
                this.tagName = result.getSecond();
            }

            NamedNodeMap domAttributes = node.getAttributes();

            attributes = new HashMap<>();
            for (int j = 0; j < domAttributes.getLength(); j++) {
                Node attr = domAttributes.item(j);
                // The two style attribute names are matched without regard to case.
                if (attr.getNodeName().equalsIgnoreCase("style")) {
                    styleAttribute = attr.getNodeValue();
                } else if (attr.getNodeName().equalsIgnoreCase("computedstyle")) {
                    computedStyleAttribute = attr.getNodeValue();
                } else {
                    // Locale.ENGLISH keeps lower-casing independent of the default locale, so a
                    // name like ID does not become a dotless i under Turkish rules; if two names
                    // differ only in case, the last one read wins.
                    attributes.put(attr.getNodeName().toLowerCase(Locale.ENGLISH), attr.getNodeValue());
                }
            }
        } else if (null != node && node.getNodeType() == Node.TEXT_NODE) {
            text = node.getTextContent();
        }
        
        context = null;
    }
    
    /**
     * For creating a node without a DOM node, from a tag name and styles
     */
    public StyledNode(String tagName, Map<String, String> styles) {
        this.tagName = tagName;
        // The given map is stored as is, so later edits through getStyleMap or removeStyles also
        // change the caller's map.
        this.styleMap = styles;
        this.styleAttribute = null;
        this.computedStyleAttribute = null;
        this.prefix = null;
        // With no DOM node, the navigation methods and applyToElement cannot be used on this
        // instance.
        this.node = null;
        this.attributes = new HashMap<String, String>(); 
        this.text = "";
    }
    
    public StyledNode(final Node node) {
        this(node, false);
    }
    
    /**
     * Each call returns a fresh wrapper whose maps are parsed again on demand, or null when there
     * is no sibling.
     */
    public StyledNode previousSibling() {
        Node n = node.getPreviousSibling();
        if (n != null) {
            return new StyledNode(n);
        } else {
            return null;
        }
    }
    
    public StyledNode nextSibling() {
        Node n = node.getNextSibling();
        if (n != null) {
            return new StyledNode(n);
        } else {
            return null;
        }
    }
    
    public StyledNode firstChild() {
        Node n = node.getFirstChild();
        if (n != null) {
            return new StyledNode(n);
        } else {
            return null;
        }
    }

    /**
     * For the document's root element the parent is the Document node, which is not an element, so
     * the wrapper has tag "" and null attributes.
     */
    public StyledNode parent() {
        Node n = node.getParentNode();
        if (n != null) {
            return new StyledNode(n);
        } else {
            return null;
        }
    }

    public String getTagName() {
        return tagName;
    }
    
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    
    /**
     * Returns the live map; changes reach the element only through applyToElement. Null for
     * non-element DOM nodes.
     */
    @Override
    public Map<String, String> getAttributes() {
        /**
         * Current algorithm does not allow duplicate attr names with different values.
         */
        return attributes;
    }

    
    /**
     * Parses styleAttribute once into a HashMap and keeps it; later calls return the same mutable
     * map, which applyToElement serializes back.
     */
    public Map<String, String> getStyleMap() throws CheckedLoggingException {
        if (styleMap == null) {
            styleMap = new HashMap<String, String>();
            HtmlStyles.parseInlineStyle(styleAttribute, styleMap);
        }
        return styleMap;
    }
    
    public Map<String, String> getComputedStyleMap() throws CheckedLoggingException {
        if (computedStyleMap == null) {
            computedStyleMap = new HashMap<String, String>();
            // Unlike getStyleMap, a null raw string is skipped here, which gives an empty map for
            // tag-and-styles nodes.
            if (computedStyleAttribute != null) {
                HtmlStyles.parseInlineStyle(computedStyleAttribute, computedStyleMap);
            }
        }
        return computedStyleMap;
    }

    
    public String getPrefix() {
        return prefix;
    }
    
    public Node getNode() {
        return node;
    }
    
    public String getText() {
        return text;
    }
    
    /* 
     * After removing given styles, they are returned from the method. 
     * If any of the styles in given set are not present in input styles map, they are ignored. 
     */
    public Map<String, String> removeStyles(Set<String> styleNames) throws CheckedLoggingException {
        // The same lazy parse as getStyleMap, so removal works even if the map was never read.
        if (styleMap == null) {
            styleMap = new HashMap<String, String>();
            HtmlStyles.parseInlineStyle(styleAttribute, styleMap);
        }
        // A LinkedHashMap keeps removed entries in the iteration order of styleNames, and names
        // absent from the map are skipped. Example: with map {color=red, margin=0} and names
        // [margin, width], it returns {margin=0} and leaves {color=red}.
        Map<String, String> removedStyles = new LinkedHashMap<String, String>();
        for (String styleName : styleNames) {
            String removedValue = styleMap.get(styleName);
            if (null != removedValue) {
                removedStyles.put(styleName, removedValue);
                styleMap.remove(styleName);
            }
        }
        return removedStyles;
    }
    
    @Override
    @Deprecated
    public boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}
        if (obj == null) {
			return false;
		}
        if (getClass() != obj.getClass()) {
			return false;
		}
        // Equality covers attributes, both raw strings, node, prefix, tag and both lazily built
        // maps, but not text, context, hidden or sourceInfo. Because the maps are compared in
        // their current state, two wrappers of one node compare unequal if only one has parsed its
        // styles.
        StyledNode other = (StyledNode) obj;
        if (attributes == null) {
            if (other.attributes != null) {
				return false;
			}
        } else if (!attributes.equals(other.attributes)) {
			return false;
		}
        if (computedStyleAttribute == null) {
            if (other.computedStyleAttribute != null) {
				return false;
			}
        } else if (!computedStyleAttribute.equals(other.computedStyleAttribute)) {
			return false;
		}
        if (computedStyleMap == null) {
            if (other.computedStyleMap != null) {
				return false;
			}
        } else if (!computedStyleMap.equals(other.computedStyleMap)) {
			return false;
		}
        if (node == null) {
            if (other.node != null) {
				return false;
			}
        } else if (!node.equals(other.node)) {
			return false;
		}
        if (prefix == null) {
            if (other.prefix != null) {
				return false;
			}
        } else if (!prefix.equals(other.prefix)) {
			return false;
		}
        if (styleAttribute == null) {
            if (other.styleAttribute != null) {
				return false;
			}
        } else if (!styleAttribute.equals(other.styleAttribute)) {
			return false;
		}
        if (styleMap == null) {
            if (other.styleMap != null) {
				return false;
			}
        } else if (!styleMap.equals(other.styleMap)) {
			return false;
		}
        if (tagName == null) {
            if (other.tagName != null) {
				return false;
			}
        } else if (!tagName.equals(other.tagName)) {
			return false;
		}
        return true;
    }

    public String getBackgroundSize() throws CheckedLoggingException {
        // The standard property wins over the -webkit- one. An empty value counts as absent, and
        // null comes back when neither is set, unlike getStyle, which returns "".
        if (getStyleMap().containsKey("background-size") && !getStyleMap().get("background-size").isEmpty()) {
            return getStyleMap().get("background-size");
        } else if (getStyleMap().containsKey("-webkit-background-size") && !getStyleMap().get("-webkit-background-size").isEmpty()) {
            return getStyleMap().get("-webkit-background-size");
        } else {
            return null;
        }
    }
    
    /**
     * Checks the computed styles.
     * @return true if both padding and margin are 0 for all directions
     */
    public boolean hasZeroPaddingAndMargin() throws CheckedLoggingException {
    	// Reads computed styles only. Each side must parse to a number equal to 0, and the unit is
    	// ignored, so 0em passes; a missing or unparsable side makes the result false. Example:
    	// all eight at 0px except an absent margin-left gives false.
    	Map<String, String> styleMap = getComputedStyleMap();
        Pair<Double, String> paddingTopPair = HtmlStyles.parseNumericWithUnit(styleMap, "padding-top");
        Pair<Double, String> paddingBottomPair = HtmlStyles.parseNumericWithUnit(styleMap, "padding-bottom");
        Pair<Double, String> paddingLeftPair = HtmlStyles.parseNumericWithUnit(styleMap, "padding-left");
        Pair<Double, String> paddingRightPair = HtmlStyles.parseNumericWithUnit(styleMap, "padding-right");
        Pair<Double, String> marginTopPair = HtmlStyles.parseNumericWithUnit(styleMap, "margin-top");
        Pair<Double, String> marginBottomPair = HtmlStyles.parseNumericWithUnit(styleMap, "margin-bottom");
        Pair<Double, String> marginLeftPair = HtmlStyles.parseNumericWithUnit(styleMap, "margin-left");
        Pair<Double, String> marginRightPair = HtmlStyles.parseNumericWithUnit(styleMap, "margin-right");
        
        if ((paddingTopPair != null && paddingTopPair.getFirst() == 0) 
        		&& (paddingBottomPair != null && paddingBottomPair.getFirst() == 0)
        		&& (paddingLeftPair != null && paddingLeftPair.getFirst() == 0)
        		&& (paddingRightPair != null && paddingRightPair.getFirst() == 0)
        		&& (marginTopPair != null && marginTopPair.getFirst() == 0)
        		&& (marginBottomPair != null && marginBottomPair.getFirst() == 0)
        		&& (marginLeftPair != null && marginLeftPair.getFirst() == 0)
        		&& (marginRightPair != null && marginRightPair.getFirst() == 0)) {
        	return true;
        } else {
        	return false;
        }
    }
    /**
     * Returns "" for both a missing and an empty property, so callers cannot tell the two apart.
     */
    public String getStyle(String property) throws CheckedLoggingException{
        if (getStyleMap().containsKey(property) && !getStyleMap().get(property).isEmpty()) {
            return getStyleMap().get(property);
        } else {
            return "";
        }
    }
    
    public String getComputedStyle(String property) throws CheckedLoggingException{
        if (getComputedStyleMap().containsKey(property) && !getComputedStyleMap().get(property).isEmpty()) {
        	return getComputedStyleMap().get(property);
        } else {
            return "";
        }
    }
    
    @Override
	public int hashCode() {
		// Identity hash from Object, not derived from any field.
		return super.hashCode();
	}
	
    /**
     * Only for nodes that have a DOM element node. 
     */
	public void applyToElement() {
		// Every current attribute is set back, so edits made through getAttributes reach the DOM;
		// an attribute removed from the map is not removed from the element.
		Element elem = (Element) node;
		for (Entry<String, String> attrEntry : attributes.entrySet()) {
			elem.setAttribute(attrEntry.getKey(), attrEntry.getValue());
		}
		
		/*
		 * If initial styleAttribute string is not null but blank, and then empty maps are set for
		 * styleMap, result of this call will be "", which is not same and can be confusing.
		 */
		if (styleMap != null) {
			// Runs only if the map was built or supplied; otherwise the element keeps its existing
			// style attribute.
			setStyleAttribute(elem, "style", styleMap);
		}
		if (computedStyleMap != null) {
			setStyleAttribute(elem, "computedstyle", computedStyleMap);
		}
	}

	private void setStyleAttribute(Element elem, String name, Map<String, String> styles) {
		StringBuilder sb = new StringBuilder();
		// Writes each entry as name:value; in HashMap order, so {color=red} becomes "color:red;"
		// and the original declaration order is not kept.
		for (Entry<String, String> styleEntry : styles.entrySet()) {
			sb.append(styleEntry.getKey() +	":" + styleEntry.getValue() + ";");
		}
		elem.setAttribute(name, sb.toString());
	}
	
    public void setContext(final RenderSettingFeatures context) {
        this.context = context;
    }
    
	public RenderSettingFeatures getContext() {
		return context;
	}

	/**
	 * Clears any existing map and sets a new one from parsing input string.
	 */
	public Map<String, String> parseStyle(String styleStr) throws CheckedLoggingException {
		// Replaces the raw string and drops the cached map so getStyleMap parses the new text; the
		// returned map is the new cached one.
		this.styleAttribute = styleStr;
		this.styleMap = null;
		return getStyleMap();
	}
	
	/**
	 * Clears any existing map and sets a new one from parsing input string.
	 */
	public Map<String, String> parseComputedStyle(String computedStyleStr) throws CheckedLoggingException {
		this.computedStyleAttribute = computedStyleStr;
		this.computedStyleMap = null;
		return getComputedStyleMap();
	}
	
	/**
	 * Marks the node as hidden.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return this.hidden;
	}
	
	/**
	 * Returns the computed width in pixels, or null if it is not available.  
	 */
	public Double getWidth(boolean includePadding) throws CheckedLoggingException {
		// Uses pixel values from getPxValue on the computed styles, and adds padding only when
		// both sides are available. Example: width 100, padding-left 5 and padding-right 10 give
		// 115; with padding-right missing the result is 100.
		Double width = HtmlStyles.getPxValue(getComputedStyleMap(), "width");
		if (width == null) {
			return null;
		}
		
		if (includePadding) {
			Double paddingLeft = HtmlStyles.getPxValue(getComputedStyleMap(), "padding-left");
			Double paddingRight = HtmlStyles.getPxValue(getComputedStyleMap(), "padding-right");
			if (paddingLeft != null && paddingRight != null) {
				width = width + (paddingLeft + paddingRight);
			}
		}
		return width;
	}
	
	/**
	 * Returns the computed height in pixels, or null if it is not available.  
	 */
	public Double getHeight(boolean includePadding) throws CheckedLoggingException {
		// Same rules as getWidth, using top and bottom padding.
		Double height = HtmlStyles.getPxValue(getComputedStyleMap(), "height");
		if (height == null) {
			return null;
		}
		
		if (includePadding) {
			Double paddingTop = HtmlStyles.getPxValue(getComputedStyleMap(), "padding-top");
			Double paddingBottom = HtmlStyles.getPxValue(getComputedStyleMap(), "padding-bottom");
			if (paddingTop != null && paddingBottom != null) {
				height = height + (paddingTop + paddingBottom);
			}
		}
		return height;
	}
	
	public Map<String, String> getSourceInfo() throws CheckedLoggingException {
	    // Parsed once with the inline-style parser, so the attribute is read as name:value pairs;
	    // an absent attribute gives an empty map.
	    if (sourceInfo == null) {
	        sourceInfo = new HashMap<String, String>();
	        String sourceInfoAttrValue = getAttributes().get("amzn-source-info");
	        if (sourceInfoAttrValue != null) {
	            HtmlStyles.parseInlineStyle(sourceInfoAttrValue, sourceInfo);
	        }
	    }
	    return sourceInfo;
	}
}

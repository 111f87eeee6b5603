/*
 * Wraps a jsoup node, splitting its attributes into a lowercased attribute map and raw style text,
 * and parses that text into a declaration map with StyleParser on first use. The map can instead
 * be supplied directly. applyToElement writes the attributes and the declarations back onto the
 * node, the declarations as a style attribute.
 */
package com.amazon.util.inline;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Holds a node's tag name, its attributes and its inline style declarations.
 */
public class InlineStyle {

	private String tagName;
	private Map<String, String> attributes;
	private String styleText;
	private Map<String, String> styleMap;
	private final Node node;

	public InlineStyle(final Node node) {
		tagName = "";
		styleText = "";
		this.node = node;
		// Text nodes keep an empty tag name and style text, and their attribute map stays null.
		if (node instanceof TextNode) {
			return;
		}
		tagName = node.nodeName();
		Attributes atts = node.attributes();
		if (atts == null) {
			return;
		}
		attributes = new HashMap<>();
		for (Attribute att : atts) {
			// The style attribute is matched ignoring case and kept out of the attribute map;
			// other keys are lowercased, so keys that differ only by case keep the last value
			// seen.
			if (att.getKey().equalsIgnoreCase("style")) {
				styleText = att.getValue();
			} else {
				attributes.put(att.getKey().toLowerCase(), att.getValue());
			}
		}
	}

	/**
	 * Builds from a ready map with null style text and no node; getStyle then returns this map
	 * without parsing, and applyToElement needs a node, so it cannot be used.
	 */
	public InlineStyle(String type, final Map<String, String> styleMap) {
		this.tagName = type;
		this.styleMap = styleMap;
		this.styleText = null;
		this.node = null;
		this.attributes = new HashMap<>();
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tag) {
		this.tagName = tag;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Map<String, String> getStyle() throws Exception {
		// Parses once and caches the result; later calls return the same mutable map, so changes
		// made through it or by extractStyle carry over.
		if (this.styleMap == null) {
			this.styleMap = new HashMap<>();
			StyleParser.parseInto(styleText, styleMap);
		}
		return styleMap;
	}

	public Node getNode() {
		return node;
	}

	/**
	 * Removes each listed property that has a value from the cached style map and returns the
	 * remaining map, which changes what applyToElement writes later.
	 */
	public Map<String, String> extractStyle(final Set<String> inlineableRuls) throws Exception {

		if (this.styleMap == null) {
			this.styleMap = new HashMap<>();
			StyleParser.parseInto(styleText, styleMap);
		}

		final Map<String, String> inlineableStyles = new LinkedHashMap<>();

		for (String inlineableRul : inlineableRuls) {
			String value = styleMap.get(inlineableRul);
			if (value == null) {
				continue;
			}
			inlineableStyles.put(inlineableRul, value);
			styleMap.remove(inlineableRul);
		}
		return styleMap;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * The node must be an Element. The style attribute is rewritten only if the map was parsed or
	 * supplied; otherwise the node's original style attribute is left untouched.
	 */
	public void applyToElement() {
		final Element element = (Element) node;
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			element.attr(entry.getKey(), entry.getValue());
		}
		if (styleMap != null)
			writeStyleAttribute(element, "style", this.styleMap);
	}

	public void writeStyleAttribute(Element element, String attrName, final Map<String, String> rulMap) {
		final StringBuilder attributeBuilder = new StringBuilder();
		for (Map.Entry<String, String> rulSet : rulMap.entrySet()) {
			// A map holding color=red yields "color:red;", and HashMap iteration order means the
			// declarations are not kept in their source order.
			attributeBuilder.append(rulSet.getKey() + ":" + rulSet.getValue() + ";");
		}
		element.attr(attrName, attributeBuilder.toString());
	}
	
	/**
	 * Swaps in new text and drops the cached map, so the parse below reads the new text.
	 */
	public Map<String, String> reparseStyle(String style) throws Exception {
		this.styleText = style;
		this.styleMap = null;
		return getStyle();
	}
}

package com.amazon.adapter.common.conversion;

import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.html.style.StyledNode;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * Parses meta viewport size
 */
public class ViewportParser {
	private IntRange viewportSize;
	private String layoutCssHref;

	public void parseMeta(Node metaNode) {
		// search the head for meta elements and parse their attributes
		if (metaNode.getNodeType() != Node.ELEMENT_NODE ||
				!metaNode.getNodeName().equalsIgnoreCase("meta")) {
			return;
		}
		StyledNode styledNode = new StyledNode(metaNode);
		// Found the meta node; check its attributes
		String name = styledNode.getAttributes().get("name");
		String content = styledNode.getAttributes().get("content");
		if (name == null || content == null) {
			// nothing interesting to collect.
			return;
		}
		
		// Lowercases the content too, so width and height keys and a px suffix match in any case.
		name = name.toLowerCase(Locale.ENGLISH);
		content = content.toLowerCase(Locale.ENGLISH);
		if (name.equals("viewport")) {
			parseViewportContent(name, content);
		} 
	} 

	// parse viewport meta data and save in DTO
	private void parseViewportContent(String name, String content){
		// -1 marks a missing or invalid dimension. The size is stored only when both width and
		// height parse.
		Integer width = -1, height = -1;

		String[] metas = content.split(",");
		for (String meta : metas) {
			// Entries that are not exactly key=value, such as "initial-scale" or "a=b=c", are
			// skipped.
			String[] keyVal = meta.split("=");
			if (keyVal.length == 2) {
				String key = keyVal[0].trim().toLowerCase(Locale.ENGLISH);
				if (key.equals("width")) {
					width = parseDimension(keyVal[1].trim());
					// An invalid width stops the scan, so a height that follows it is never read.
					if (width == -1) break;
				} else if (key.equals("height")) {
					height = parseDimension(keyVal[1].trim());
					if (height == -1) break;
				}
			}
		}
		if (width != -1 && height != -1) {
			this.viewportSize = new IntRange(Arrays.asList(width, height));
		}
	}

	public IntRange getViewportSize() {
		return viewportSize;
	}
	
	public void parseLink(Node aLinkNode) {
		// expected format of link header
		// <link epub:type="amzn:layout-css" type="text/css" rel="stylesheet" href="normal.css"/>
		// save the href attribute
		if (aLinkNode.getNodeType() != Node.ELEMENT_NODE ||
				!aLinkNode.getNodeName().equalsIgnoreCase("link")) {
			return;
		}
		StyledNode styledNode = new StyledNode(aLinkNode);
		// Found the link node; check its attributes
		String epubtype = styledNode.getAttributes().get("epub:type");
		// Only a link whose epub:type is amzn:layout-css is recorded; a later matching link
		// overwrites an earlier one.
		if ( epubtype != null && epubtype.equalsIgnoreCase("amzn:layout-css")) {
			String href= styledNode.getAttributes().get("href");
			if (href == null) {
				// nothing interesting to collect.
				return;
			}
			layoutCssHref = href;
		}
	
	}

	public String getLayoutCssHref() {
		return layoutCssHref;
	}

	/**
	 * For example, "600px" gives 600, "12.5" gives 13, and "px", "10em" or "-5" give -1.
	 */
	public Integer parseDimension(String aDimension) {
		// if aDimension is a number with an optional "px" suffix,
		// return its rounded value. if not valid, then return -1
		String splits[] = aDimension.split("px");
		if (splits.length != 1 ) return -1;
		String value = splits[0];
		if (value.isEmpty()) return -1;
		boolean isNumeric = 
				Pattern.compile("[0-9]*\\.?[0-9]+")
				.matcher(value).matches();
		if (!isNumeric) {
			return -1;
		}
		// value now numeric
		return (int) Math.round(Double.parseDouble(value));
	}
}

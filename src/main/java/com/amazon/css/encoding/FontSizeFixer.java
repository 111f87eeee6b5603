/*
 * Rescales font sizes in HTML tags fed to it as an item sink. push sends style element text, and
 * the style attributes of other tags, through a CssFixer set for font sizes using the
 * constructor's base size. remove rewrites a tag's style with base size 1.0 and, when scale is
 * below 1, appends an enlarged font-size through scaleFontSize. Changes set the flag that isEmpty
 * returns.
 */
package com.amazon.css.encoding;

import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NotImplementedException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.htmlparser.Tag;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;

import com.amazon.css.exception.CssException;
import com.amazon.sink.ItemSink;

/**
 * FontSizeFixer rewrites font sizes in style blocks and style attributes.
 */
public class FontSizeFixer implements ItemSink {
	private static final String STYLE_ATTR = "style";
	/**
	 * Captures the numeric part in group 1 (an optional plus, digits and an optional decimal
	 * point) and the unit in group 2; the size must be followed by a character from the class or
	 * by the end of the string.
	 */
	private static final Pattern FONT_SIZE_PATTERN = Pattern
			.compile("font-size\\s*:\\s*([+]?\\d*[.]?\\d*)(pt|px|em|rem)\\s*(?:[}|;|\"]|\\z)");
	private static final Logger LOG = LogManager.getLogger(FontSizeFixer.class);
	private double scale;
	private boolean converted;
	private CssFixer fontRule;

	/**
	 * FontSizeFixer constructor.
	 * 
	 * @param baseSize
	 *            default text base size
	 * @param scale
	 *            a scale number.
	 * @throws CssException
	 */
	public FontSizeFixer(double baseSize, double scale) throws CssException {
		this.scale = scale;
		this.converted = false;
		this.fontRule = new DefaultCssFixer(EnumSet.of(FontFixer.FontFixup.FIX_FONT_SIZE));
		this.fontRule.setBaseSize(baseSize);
	}

	@Override
	public void remove(Object o) {
		if (!(o instanceof Tag)) {
			LOG.error("Unknown tag type");
			throw new NotImplementedException("Unknown tag type");
		}
		Tag tag = (Tag) o;
		String styleString = tag.getAttribute(STYLE_ATTR);
		// This replaces the constructor's base size for the rest of this instance's life, so later
		// push calls also use 1.0.
		fontRule.setBaseSize(1.0);
		String result = fontRule.fixCss(styleString);
		// This is a reference comparison, so the attribute is rewritten whenever fixCss returns a
		// different String object, even one with equal text.
		if (result != styleString) {
			tag.setAttribute(STYLE_ATTR, result);
			this.converted = true;
		}
		if (this.scale < 1.0) {
			String newStyle;
			// With no style at all, the size is built from scratch, so scale 0.8 gives
			// "font-size:1.250rem;"; this overwrites the attribute set just above.
			if (result == null) {
				newStyle = String.format(Locale.ROOT, "font-size:%.3frem;", 1.0 / this.scale);
			} else {
				newStyle = scaleFontSize(result, this.scale);

			}
			tag.setAttribute(STYLE_ATTR, newStyle);
			this.converted = true;

		}
	}

	@Override
	public boolean isEmpty() {
		return converted;
	}

	@Override
	public void push(Object o) {
		if (!(o instanceof Tag)) {
			LOG.error("Unknown tag type");
			throw new NotImplementedException("Unknown tag type");
		}
		Tag tag = (Tag) o;

		if (STYLE_ATTR.equalsIgnoreCase(tag.getTagName())) {
			fixFontSizeTag(tag);
			return;
		}
		fixStyleAttr(tag);
	}

	private void fixFontSizeTag(Tag tag) {
		NodeList main = tag.getChildren();
		if (null == main) {
			return;
		}
		String cssStyle = main.asString();
		String result = fontRule.fixCss(cssStyle);
		if (result != cssStyle) {
			NodeList textNode = new NodeList();
			TextNode textData = new TextNode(result);
			textNode.add(textData);
			tag.setChildren(textNode);
			this.converted = true;
		}
	}

	private void fixStyleAttr(Tag tag) {
		String styleString = tag.getAttribute(STYLE_ATTR);
		String result = fontRule.fixCss(styleString);
		if (result != styleString) {
			tag.setAttribute(STYLE_ATTR, result);
			this.converted = true;
		}
	}

	static String scaleFontSize(String styleStr, double scale) {
		final String lowerStr = styleStr.toLowerCase();
		Matcher m = FONT_SIZE_PATTERN.matcher(lowerStr);
		String nStr = "";
		String unitStr = "rem";
		double newdValue = 1;
		// Only the last matching declaration counts; with no match the defaults give 1 rem,
		// scaled, so "color:red" at scale 0.5 becomes "color:red;font-size:2.000rem;".
		while (m.find()) {
			nStr = m.group(1);
			unitStr = m.group(2);
		}
		try{
			// A number part that fails to parse, such as a lone decimal point, is logged and the
			// default of 1 is kept.
			if(!nStr.isEmpty()){
			newdValue = Double.valueOf(nStr);
		}	
		}catch (Exception e){
			LOG.warn("Can not covert double value:"+styleStr);
		}

		// Em sizes are rewritten as rem, so "font-size:1.5em" at scale 0.5 gains
		// "font-size:3.000rem;".
		if (unitStr.equals("em")) {
			unitStr = "rem";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(styleStr).append(";font-size:");
		// The new size is appended after the original style, so it overrides the earlier value.
		// For example, "font-size:12px" with scale 0.5 becomes
		// "font-size:12px;font-size:24.000px;". The root locale keeps a point as the decimal
		// separator whatever the default locale.
		sb.append(String.format(Locale.ROOT, "%.3f%s;", newdValue / scale, unitStr));
		return sb.toString();
	}
}

/*
 * Splits inline CSS text into trimmed name-value pairs for InlineStyle.
 */
package com.amazon.util.inline;

import java.util.Map;

public class StyleParser {

	/**
	 * Parses "name: value;" declarations of an inline style into the given map.
	 */
	public static void parseInto(String style, final Map<String, String> rulMap) throws Exception {

		String[] split = style.split(";");

		for (String string : split) {
			String rulSet = string.trim();
			// Empty segments from ";;" or a trailing semicolon are skipped.
			if (rulSet.isEmpty()) {
				continue;
			}
			// Only the first colon splits, so "background:url(a:b)" keeps "url(a:b)" as the value.
			int delimiter = rulSet.indexOf(":");
			// A segment with no name or no colon aborts the parse, leaving any earlier pairs
			// already in the map.
			if (delimiter == -1 || delimiter == 0) {
				throw new Exception("Invalid css property in inlined style;CSS Property: " + rulSet);
			}
			String el = "", rule = "";
			el = rulSet.substring(0, delimiter);
			// A trailing colon gives an empty value.
			if (delimiter == rulSet.length() - 1)
				rule = "";
			else
				rule = rulSet.substring(delimiter + 1);
			// A repeated property overwrites the earlier one, so the last declaration wins.
			rulMap.put(el.trim(), rule.trim());
		}
	}

}

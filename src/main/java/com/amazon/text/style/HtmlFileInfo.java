package com.amazon.text.style;

/**
 * The HtmlFileInfo class pairs a position (a source id or an offset) with the text
 * found there (an HTML file name, a language or an alt text).
 */
public class HtmlFileInfo {

	private final int sourceId;
	private final String htmlName;

	public HtmlFileInfo(int sourceId, String htmlName) {
		this.sourceId = sourceId;
		this.htmlName = htmlName;
	}

	public int getSourceId() {
		return sourceId;
	}

	public String getHtmlName() {
		return htmlName;
	}

	/**
	 * Same field as getSourceId, for uses where the number is an offset.
	 */
	public int getOffset() {
		return sourceId;
	}

	/**
	 * Same field as getHtmlName, for uses where the text is an alt text.
	 */
	public String getAltText() {
		return htmlName;
	}
}

package com.amazon.semantic.constants;

/**
 * constants required to work with epub html
 *
 */
public class EpubConstants {
	
	/**
	 * HTML attribute that carries the EPUB semantic; its value is stored under EPUB_TYPE_VALUE.
	 */
	public static final String EPUB_TYPE_ATTRIBUTE = "epub:type";
	public static final String EPUB_TYPE_VALUE = "epub";

	private EpubConstants() {

	}
}

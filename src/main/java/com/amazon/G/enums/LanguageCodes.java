/*
 * Holds language codes as string constants, so callers can name a language by a readable
 * identifier instead of a literal code. The class has no methods and no state beyond these values.
 */
package com.amazon.G.enums;

public class LanguageCodes {
	/**
	 * Most values are two-letter lowercase ISO 639-1 codes. The exceptions below use three-letter
	 * codes or a script subtag.
	 */
	public static final String ENGLISH = "en";
	public static final String GERMAN = "de";
	public static final String FRENCH = "fr";
	public static final String ITALIAN = "it";
	public static final String SPANISH = "es";
	public static final String PORTUGUESE = "pt";
	public static final String ARABIC = "ar";
	public static final String DUTCH = "nl";
	public static final String TAMIL = "ta";
	public static final String HINDI = "hi";
	public static final String MARATHI = "mr";
	public static final String MALAYALAM = "ml";
	public static final String GUJARATI = "gu";
	public static final String IRISH = "ga";
	public static final String CHINESE = "zh";
	public static final String JAPANESE = "ja";
	/**
	 * Unlike the plain "zh" above, this value carries the BCP 47 script subtag Hant, so it will
	 * not equal a bare language code in a string comparison.
	 */
	public static final String CHINESE_TRADITIONAL = "zh-Hant";
	public static final String FINNISH = "fi";
	public static final String CATALAN = "ca";
	public static final String DANISH = "da";
	public static final String SWEDISH = "sv";
	public static final String SWAHILI = "sw";
	public static final String WELSH = "cy";
	public static final String GALICIAN = "gl";
	public static final String BASQUE = "eu";
	public static final String NORWEGIAN_BOKMAL = "nb";
	public static final String NORWEGIAN_NYNORSK = "nn";
	public static final String ICELANDIC = "is";
	public static final String AFRIKAANS = "af";
	/**
	 * This is a three-letter ISO 639 code, as are the Frisian, Northern Frisian, Scots,
	 * Franco-Provençal and Provençal values below.
	 */
	public static final String SWISS_GERMAN = "gsw";
	public static final String BRETON = "br";
	public static final String CORNISH = "kw";
	public static final String CORSICAN = "co";
	public static final String FRISIAN = "frs";
	public static final String WESTERN_FRISIAN = "fy";
	public static final String LUXEMBOURGISH = "lb";
	public static final String MANX = "gv";
	public static final String NORTHERN_FRISIAN = "frr";
	public static final String ROMANSH = "rm";
	public static final String SCOTS = "sco";
	public static final String SCOTTISH_GAELIC = "gd";
	public static final String FRANCO_PROVENCAL = "frp";
	/**
	 * This generic code sits alongside the Bokmål and Nynorsk codes above, so three distinct
	 * values here denote Norwegian.
	 */
	public static final String NORWEGIAN = "no";
	public static final String RUSSIAN = "ru";
	public static final String PROVENCAL = "pro";
	public static final String LATIN = "la"; 
	public static final String UKRAINIAN = "uk";
	public static final String PERSIAN = "fa";
	public static final String HEBREW = "he";
}

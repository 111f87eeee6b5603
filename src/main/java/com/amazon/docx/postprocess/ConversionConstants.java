/*
 * Holds the shared tag and attribute names, CSS property names, byte values, characters and
 * precompiled regular expressions that the post-processing classes read. The classes handling drop
 * caps, the template meta tag and the BOM compare against these values, so changing one changes
 * what those classes match or write.
 */
package com.amazon.docx.postprocess;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ConversionConstants {

	// tags
	public static final String markerJa = "JA";
	public static final String divTag = "div";
	public static final String paragraphTag = "p";
	public static final String anchorTag = "a";
	public static final String spanTag = "span";
	public static final String styleAttr = "style";
	public static final String metaTag = "meta";
	public static final String nameAttr = "name";
	public static final String contentAttr = "content";
	public static final String utf8Charset = "UTF-8";
	public static final String tempSuffix = ".tmp";

	// styleProperties
	public static final String floatProperty = "float";
	public static final String verticalAlignProperty = "vertical-align";
	public static final String fontSizeProperty = "font-size";
	public static final String lineHeightProperty = "line-height";

	// Utils
	public static final int bufferSize = 2048;

	// Unicode Bytes
	public static final int lessThanByte = 60;

	// BOM
	public static final int bomFeByte = 254;
	/**
	 * BOM byte values are stored as ints from 0 to 255 and cast to byte at each comparison,
	 * because Java bytes are signed and 254 becomes -2, the same bits as FE.
	 */
	public static final int bomBfByte = 191;
	public static final int bomBbByte = 187;
	public static final int bomEfByte = 239;

	public static final int zeroByte = 0;

	public static final int maxByte = 255;

	public static final String docxExtension = "docx";
	public static final String docExtension = "doc";
	/**
	 * U+3000 ideographic space, which EpubHtmlProcessor.normalizeSpaces turns into a plain space
	 * before collapsing runs.
	 */
	public static final char ideographicSpaceChar = 12288;

	// Patterns
	public static final Pattern lengthWithUnitPattern = Pattern.compile("([-]?[0-9]*\\.?[0-9]*)(pt)?");
	/**
	 * Group 1 is everything before font-size, group 2 the bare number, and group 3 whatever
	 * follows the optional semicolon and spaces; for color:red;font-size:12pt; x the groups are
	 * color:red;, 12 and x.
	 */
	public static final Pattern fontSizeStylePattern = Pattern.compile("^(.*)font-size:([0-9]*\\.?[0-9]*)pt;? *(.*)$");
	/**
	 * Same split as the font-size pattern, but group 2 keeps the unit, so width:30pt yields 30pt.
	 */
	public static final Pattern widthStylePattern = Pattern.compile("^(.*)width:([0-9]*\\.?[0-9]*pt);? *(.*)$");
	public static final Pattern textDecorationPattern = Pattern.compile("text-decoration\\s*:\\s*'?([^';]*)'?;?");

	public static final Pattern fontFamilyPattern = Pattern.compile("font-family\\s*:\\s*'?([^';]*)'?;?");

	// @page section rules with four, three, two or one margin values
	public static final Pattern pageSectionFullPattern = Pattern.compile(
			"@page Section_?([0-9]*\\.?[0-9]*) \\{ size:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt; margin:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt[^}]*}");
	/**
	 * Matches rules with exactly three margin values: the negative lookahead fails when whitespace
	 * and a digit follow the third value, so a four-value rule is left to the full pattern; the
	 * groups are section, width, height and the margins.
	 */
	public static final Pattern pageSectionLookaheadPattern = Pattern.compile(
			"@page Section_?([0-9]*\\.?[0-9]*) \\{ size:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt; margin:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt(?!\\s+\\d)[^}]*}");
	public static final Pattern pageSectionTwoMarginPattern = Pattern.compile(
			"@page Section_?([0-9]*\\.?[0-9]*) \\{ size:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt; margin:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt(?!\\s+\\d)[^}]*}");
	public static final Pattern pageSectionOneMarginPattern = Pattern.compile(
			"@page Section_?([0-9]*\\.?[0-9]*) \\{ size:([0-9]*\\.?[0-9]*)pt ([0-9]*\\.?[0-9]*)pt; margin:([0-9]*\\.?[0-9]*)pt(?!\\s+\\d)[^}]*}");

	public static final Pattern webkitRotatePattern = Pattern.compile(";? ?-webkit-transform:rotate\\(-?[0-9]+deg\\)");
	
	public static final Pattern dotLeaderPattern = Pattern.compile("\\.{4,}");

	public static final Pattern nbspRunPattern = Pattern.compile("\u00A0+");

	// pattern to remove the display:inline-block property from the style list.
	public static final Pattern inlineBlockDisplayPattern = Pattern.compile("\\bdisplay *: *inline-block\\b;?");

	// pattern to remove the height: 0 property from the style list.
	public static final Pattern zeroHeightPattern = Pattern.compile("\\bheight *: *0 *(pt|px|em|%|rem)\\b;?");

	// drop-cap attributes
	public static final String dropCapClass = "dropcap";
	/**
	 * Attribute names that DropCapNodeProcessor sets on the paragraph receiving the drop-cap span,
	 * with the line count and the character count as values.
	 */
	public static final String dropCapLinesAttr = "dropcap_lines";
	public static final String dropCapCharsAttr = "dropcap_chars";

	// meta name of the template
	public static final String templateMeta = "amzn:template";

	public static final String semicolon = ";";
	public static final String singleSpace = " ";
	public static final String displayNoneStyle = "display:none;";
	public static final String emptyHeightStyle = "height:\"\"; ";

	// Symbols
	public static final char tabChar = '\t';
	public static final String tabString = tabChar + "";
	public static final char spaceChar = ' ';
	public static final String spaceString = spaceChar + "";
	public static final String underscore = "_";
	public static final Double ptToPxFactor = 0.75d;
	/**
	 * Seven underscores, the text TabNormalizer puts in place of each tab.
	 */
	public static final String sevenUnderscores = StringUtils.repeat(underscore, 7);
	public static final Locale localeUs = Locale.US;

}

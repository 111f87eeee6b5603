/*
 * Maps the numeric codes 0 through 158 to symbolic name strings through one static HashMap that is
 * filled during class initialization. getTagName is the only way in: it boxes the int and looks it
 * up, returning the stored name, or null for any code outside that range. The names carry RET_,
 * REA_ or RETA_ prefixes mixed within one numbering, so a code's prefix cannot be inferred from
 * its numeric range.
 */
package com.amazon.mobi.tags;

import java.util.HashMap;

public class HtmlTagNames {
	
	/**
	 * Private and written only by the static block below, so once the class is loaded it holds the
	 * fixed 159 entries; the keys are contiguous and each code appears once.
	 */
	private static HashMap<Integer,String> TAG_NAMES = new HashMap<Integer, java.lang.String>();
	
	static {
		// Code 0 has its own entry, so getTagName(0) returns "RET_None" rather than null; callers
		// cannot use null to detect a zero code.
		TAG_NAMES.put(0,"RET_None");
		TAG_NAMES.put(1,"RET_HTML");
		TAG_NAMES.put(2,"RET_BODY");
		TAG_NAMES.put(3,"RET_META");
		TAG_NAMES.put(4,"RET_LINK");
		// Five codes, 5, 37, 88, 115 and 134, use the RETA_ prefix instead of RET_ or REA_, so a
		// caller that splits names on the prefix must handle all three.
		TAG_NAMES.put(5,"RETA_TITLE");
		TAG_NAMES.put(6,"RET_HEAD");
		TAG_NAMES.put(7,"RET_H1");
		TAG_NAMES.put(8,"RET_H2");
		TAG_NAMES.put(9,"RET_H3");
		TAG_NAMES.put(10,"RET_H4");
		TAG_NAMES.put(11,"RET_H5");
		TAG_NAMES.put(12,"RET_H6");
		TAG_NAMES.put(13,"RET_BIG");
		TAG_NAMES.put(14,"RET_SMALL");
		TAG_NAMES.put(15,"RET_U");
		TAG_NAMES.put(16,"RET_I");
		TAG_NAMES.put(17,"RET_BOLD");
		TAG_NAMES.put(18,"RET_B");
		TAG_NAMES.put(19,"RET_STRONG");
		TAG_NAMES.put(20,"RET_S");
		TAG_NAMES.put(21,"RET_STRIKE");
		TAG_NAMES.put(22,"RET_CODE");
		TAG_NAMES.put(23,"RET_SAMP");
		TAG_NAMES.put(24,"RET_KBD");
		TAG_NAMES.put(25,"RET_Q");
		TAG_NAMES.put(26,"RET_CITE");
		TAG_NAMES.put(27,"RET_VAR");
		TAG_NAMES.put(28,"RET_EM");
		TAG_NAMES.put(29,"RET_DFN");
		TAG_NAMES.put(30,"RET_TT");
		TAG_NAMES.put(31,"RET_P");
		TAG_NAMES.put(32,"RET_BR");
		TAG_NAMES.put(33,"RET_HR");
		TAG_NAMES.put(34,"RET_BLOCKQUOTE");
		TAG_NAMES.put(35,"RET_CENTER");
		TAG_NAMES.put(36,"RET_DIV");
		TAG_NAMES.put(37,"RETA_SPAN");
		TAG_NAMES.put(38,"RET_UL");
		TAG_NAMES.put(39,"RET_OL");
		TAG_NAMES.put(40,"RET_LI");
		TAG_NAMES.put(41,"RET_DL");
		TAG_NAMES.put(42,"RET_DT");
		TAG_NAMES.put(43,"RET_DD");
		TAG_NAMES.put(44,"RET_TABLE");
		TAG_NAMES.put(45,"RET_TR");
		TAG_NAMES.put(46,"RET_TD");
		TAG_NAMES.put(47,"RET_TH");
		TAG_NAMES.put(48,"RET_A");
		TAG_NAMES.put(49,"RET_SCRIPT");
		TAG_NAMES.put(50,"RET_IMG");
		// Codes 51 to 63 form the first run of REA_ names; RET_ names resume at 64, 65 and 67,
		// with REA_TYPE at 66 between them.
		TAG_NAMES.put(51,"REA_ALIGN");
		TAG_NAMES.put(52,"REA_COLOR");
		TAG_NAMES.put(53,"REA_BGCOLOR");
		TAG_NAMES.put(54,"REA_WIDTH");
		TAG_NAMES.put(55,"REA_HEIGHT");
		TAG_NAMES.put(56,"REA_SRC");
		TAG_NAMES.put(57,"REA_CLASS");
		TAG_NAMES.put(58,"REA_RECINDEX");
		TAG_NAMES.put(59,"REA_FILEPOS");
		TAG_NAMES.put(60,"REA_INLINE");
		TAG_NAMES.put(61,"REA_BORDER");
		TAG_NAMES.put(62,"REA_CELLSPACING");
		TAG_NAMES.put(63,"REA_CELLPADDING");
		TAG_NAMES.put(64,"RET_REFERENCE");
		TAG_NAMES.put(65,"RET_METADATA");
		TAG_NAMES.put(66,"REA_TYPE");
		TAG_NAMES.put(67,"RET_GUIDE");
		TAG_NAMES.put(68,"RET_LOGHOST");
		TAG_NAMES.put(69,"REA_URL");
		TAG_NAMES.put(70,"REA_ENCODING");
		TAG_NAMES.put(71,"REA_PREFIX");
		TAG_NAMES.put(72,"REA_LOGAS");
		TAG_NAMES.put(73,"RET_THEAD");
		TAG_NAMES.put(74,"RET_TFOOT");
		TAG_NAMES.put(75,"RET_TBODY");
		TAG_NAMES.put(76,"RET_MAP");
		TAG_NAMES.put(77,"RET_AREA");
		TAG_NAMES.put(78,"RET_SUB");
		TAG_NAMES.put(79,"RET_SUP");
		TAG_NAMES.put(80,"RET_CLEAN");
		TAG_NAMES.put(81,"RET_FORM");
		TAG_NAMES.put(82,"RET_INPUT");
		TAG_NAMES.put(83,"RET_BUTTON");
		TAG_NAMES.put(84,"RET_SELECT");
		TAG_NAMES.put(85,"RET_OPTGROUP");
		TAG_NAMES.put(86,"RET_OPTION");
		TAG_NAMES.put(87,"RET_TEXTAREA");
		TAG_NAMES.put(88,"RETA_LABEL");
		TAG_NAMES.put(89,"REA_COLSPAN");
		TAG_NAMES.put(90,"REA_ROWSPAN");
		TAG_NAMES.put(91,"REA_VALIGN");
		TAG_NAMES.put(92,"REA_ID");
		TAG_NAMES.put(93,"REA_BACKGROUND");
		TAG_NAMES.put(94,"REA_LANG");
		TAG_NAMES.put(95,"REA_SHAPE");
		TAG_NAMES.put(96,"REA_COORDS");
		TAG_NAMES.put(97,"REA_HREF");
		TAG_NAMES.put(98,"REA_NAME");
		TAG_NAMES.put(99,"REA_SUMMARY");
		TAG_NAMES.put(100,"REA_ACTION");
		TAG_NAMES.put(101,"REA_METHOD");
		TAG_NAMES.put(102,"REA_ENCTYPE");
		TAG_NAMES.put(103,"REA_FOR");
		TAG_NAMES.put(104,"REA_ACCESSKEY");
		TAG_NAMES.put(105,"REA_VALUE");
		TAG_NAMES.put(106,"REA_CHECKED");
		TAG_NAMES.put(107,"REA_DISABLED");
		TAG_NAMES.put(108,"REA_READONLY");
		TAG_NAMES.put(109,"REA_SIZE");
		TAG_NAMES.put(110,"REA_MAXLENGTH");
		TAG_NAMES.put(111,"REA_ALT");
		TAG_NAMES.put(112,"REA_USEMAP");
		TAG_NAMES.put(113,"REA_TABINDEX");
		TAG_NAMES.put(114,"REA_MULTIPLE");
		TAG_NAMES.put(115,"RETA_STYLE");
		TAG_NAMES.put(116,"REA_MEDIA");
		TAG_NAMES.put(117,"REA_ONCLICK");
		// The names for 118 and 119 contain a second underscore, so splitting on the first
		// underscore alone leaves DC_ in the remainder.
		TAG_NAMES.put(118,"RET_DC_TITLE");
		TAG_NAMES.put(119,"RET_DC_LANGUAGE");
		TAG_NAMES.put(120,"REA_IGNORE");
		TAG_NAMES.put(121,"RET_PAGEBREAK");
		TAG_NAMES.put(122,"RET_SECTION");
		TAG_NAMES.put(123,"REA_PAGEROLE");
		TAG_NAMES.put(124,"REA_TOPMARGIN");
		TAG_NAMES.put(125,"REA_LEFTMARGIN");
		TAG_NAMES.put(126,"REA_RIGHTMARGIN");
		TAG_NAMES.put(127,"REA_BOTTOMMARGIN");
		TAG_NAMES.put(128,"REA_HSPACE");
		TAG_NAMES.put(129,"REA_VSPACE");
		TAG_NAMES.put(130,"REA_LORECINDEX");
		TAG_NAMES.put(131,"REA_HIRECINDEX");
		TAG_NAMES.put(132,"RET_FONT");
		TAG_NAMES.put(133,"REA_FACE");
		TAG_NAMES.put(134,"RETA_MBPNU");
		TAG_NAMES.put(135,"REA_DESCENT");
		TAG_NAMES.put(136,"REA_BORDERCOLOR");
		TAG_NAMES.put(137,"RET_MBPFRAMESET");
		TAG_NAMES.put(138,"REA_ONCHANGE");
		TAG_NAMES.put(139,"REA_SELECTED");
		TAG_NAMES.put(140,"RET_TTS");
		TAG_NAMES.put(141,"REA_PHON");
		TAG_NAMES.put(142,"REA_ENDFILEPOS");
		TAG_NAMES.put(143,"RET_DEMOEND");
		TAG_NAMES.put(144,"REA_ONSUBMIT");
		TAG_NAMES.put(145,"REA_ONRESET");
		TAG_NAMES.put(146,"REA_AUTOSUBMIT");
		TAG_NAMES.put(147,"REA_ONLOAD");
		TAG_NAMES.put(148,"REA_PERSISTENT");
		TAG_NAMES.put(149,"RET_APPLET");
		TAG_NAMES.put(150,"RET_OBJECT");
		TAG_NAMES.put(151,"RET_PARAM");
		TAG_NAMES.put(152,"RET_EMBED");
		TAG_NAMES.put(153,"RET_SVG");
		TAG_NAMES.put(154,"RET_DEL");
		TAG_NAMES.put(155,"RET_INS");
		TAG_NAMES.put(156,"RET_PRE");
		TAG_NAMES.put(157,"REA_START");
		// 158 is the highest key, so getTagName(159) or any negative code finds no entry and
		// returns null.
		TAG_NAMES.put(158,"RET_FRAMESET");
	}
	
	/**
	 * Example: getTagName(48) boxes 48 to an Integer that equals the stored key and returns
	 * "RET_A"; the lookup is a plain hash read with no range check, so an out-of-range code gives
	 * null rather than an error.
	 */
	public static String getTagName(int tag){
		return TAG_NAMES.get(tag);
	}
}

/*
 * Translates numeric locale identifiers (LCIDs) into lowercase language tags through a fixed table
 * built once when the class loads. An LCID packs a primary language into its low 10 bits and a
 * sublanguage into the bits above, and the private helpers split and rebuild these two fields.
 * getLanguageTag first looks up the exact LCID. Only if that fails does it retry once, switching
 * the sublanguage between 0 and 1 while keeping the primary language. The table is read-only after
 * initialization, and calls need no particular order.
 */
package com.amazon.G.locale;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocaleTags {
	/**
	 * Keys are LCIDs and values are tags. Several keys can share one tag (0x0c01 and 0x0801 both
	 * give "ar-eg"), so the map cannot be reversed without losing entries.
	 */
	private static final Map<Integer, String> LCID_TAGS;
	static {
		// The entries go into a mutable local map that is wrapped as unmodifiable only at the end.
		// This lets the final field be assigned exactly once and stops callers from altering the
		// table.
		Map<Integer, String> lcidTags = new HashMap<Integer, String>();
		lcidTags.put(0x0036, "af");
		lcidTags.put(0x001c, "sq");
		lcidTags.put(0x1401, "ar-dz");
		lcidTags.put(0x3c01, "ar-bh");
		lcidTags.put(0x0c01, "ar-eg");
		lcidTags.put(0x0801, "ar-eg");
		lcidTags.put(0x2c01, "ar-jo");
		lcidTags.put(0x3401, "ar-kw");
		lcidTags.put(0x3001, "ar-lb");
		lcidTags.put(0x1001, "ar-lb");
		lcidTags.put(0x1801, "ar-ma");
		lcidTags.put(0x2001, "ar-om");
		lcidTags.put(0x4001, "ar-qa");
		lcidTags.put(0x0401, "ar-sa");
		lcidTags.put(0x2801, "ar-sy");
		lcidTags.put(0x1c01, "ar-tn");
		lcidTags.put(0x3801, "ar-ae");
		lcidTags.put(0x2401, "ar-ye");
		lcidTags.put(0x0001, "ar");
		lcidTags.put(0x002b, "hy");
		lcidTags.put(0x082c, "az");
		lcidTags.put(0x042c, "az");
		lcidTags.put(0x002d, "eu");
		lcidTags.put(0x0023, "be");
		lcidTags.put(0x0045, "bn");
		lcidTags.put(0x0002, "bg");
		lcidTags.put(0x0003, "ca");
		lcidTags.put(0x0c04, "zh-hk");
		lcidTags.put(0x0804, "zh-cn");
		lcidTags.put(0x1004, "zh-sg");
		lcidTags.put(0x0404, "zh-tw");
		lcidTags.put(0x0004, "zh");
		lcidTags.put(0x001a, "hr");
		lcidTags.put(0x0005, "cs");
		lcidTags.put(0x0006, "da");
		lcidTags.put(0x0813, "nl-be");
		lcidTags.put(0x0413, "nl-nl");
		lcidTags.put(0x0c09, "en-au");
		lcidTags.put(0x2809, "en-bz");
		lcidTags.put(0x1009, "en-ca");
		lcidTags.put(0x1809, "en-ie");
		lcidTags.put(0x2009, "en-jm");
		lcidTags.put(0x1409, "en-nz");
		lcidTags.put(0x3409, "en-ph");
		lcidTags.put(0x1c09, "en-za");
		lcidTags.put(0x2c09, "en-tt");
		lcidTags.put(0x0809, "en-gb");
		lcidTags.put(0x0409, "en-us");
		lcidTags.put(0x3009, "en-zw");
		lcidTags.put(0x0009, "en");
		lcidTags.put(0x0025, "et");
		lcidTags.put(0x0038, "fo");
		lcidTags.put(0x0029, "fa");
		lcidTags.put(0x000b, "fi");
		lcidTags.put(0x080c, "fr-be");
		lcidTags.put(0x0c0c, "fr-ca");
		lcidTags.put(0x040c, "fr");
		lcidTags.put(0x140c, "fr-lu");
		lcidTags.put(0x180c, "fr-mc");
		lcidTags.put(0x100c, "fr-ch");
		lcidTags.put(0x0037, "ka");
		lcidTags.put(0x0c07, "de-at");
		lcidTags.put(0x0407, "de");
		lcidTags.put(0x1407, "de-li");
		lcidTags.put(0x1007, "de-lu");
		lcidTags.put(0x0807, "de-ch");
		lcidTags.put(0x0008, "el");
		lcidTags.put(0x0047, "gu");
		lcidTags.put(0x000d, "he");
		lcidTags.put(0x0039, "hi");
		lcidTags.put(0x000e, "hu");
		lcidTags.put(0x000f, "is");
		lcidTags.put(0x0021, "id");
		lcidTags.put(0x0410, "it");
		lcidTags.put(0x0810, "it-ch");
		lcidTags.put(0x0011, "ja");
		lcidTags.put(0x004b, "kn");
		lcidTags.put(0x003f, "kk");
		// The "x-" prefix marks a private-use tag, so this value is not a plain language code like
		// its neighbours.
		lcidTags.put(0x0057, "x-kok");
		lcidTags.put(0x0412, "ko");
		lcidTags.put(0x0026, "lv");
		lcidTags.put(0x0427, "lt");
		lcidTags.put(0x002f, "mk");
		lcidTags.put(0x083e, "ms");
		lcidTags.put(0x043e, "ms");
		lcidTags.put(0x004c, "ml");
		lcidTags.put(0x003a, "mt");
		lcidTags.put(0x004e, "mr");
		lcidTags.put(0x0061, "ne");
		lcidTags.put(0x0048, "or");
		lcidTags.put(0x0015, "pl");
		lcidTags.put(0x0416, "pt-br");
		lcidTags.put(0x0816, "pt");
		lcidTags.put(0x0046, "pa");
		lcidTags.put(0x0017, "rm");
		lcidTags.put(0x0018, "ro");
		lcidTags.put(0x0019, "ru");
		lcidTags.put(0x003b, "sz");
		lcidTags.put(0x004f, "sa");
		lcidTags.put(0x0c1a, "sr");
		lcidTags.put(0x081a, "sr");
		lcidTags.put(0x001b, "sk");
		lcidTags.put(0x0024, "sl");
		lcidTags.put(0x002e, "sb");
		lcidTags.put(0x2c0a, "es-ar");
		lcidTags.put(0x400a, "es-bo");
		lcidTags.put(0x340a, "es-cl");
		lcidTags.put(0x240a, "es-co");
		lcidTags.put(0x140a, "es-cr");
		lcidTags.put(0x1c0a, "es-do");
		lcidTags.put(0x300a, "es-ec");
		lcidTags.put(0x440a, "es-sv");
		lcidTags.put(0x100a, "es-gt");
		lcidTags.put(0x480a, "es-hn");
		lcidTags.put(0x080a, "es-mx");
		lcidTags.put(0x4c0a, "es-ni");
		lcidTags.put(0x180a, "es-pa");
		lcidTags.put(0x3c0a, "es-py");
		lcidTags.put(0x280a, "es-pe");
		lcidTags.put(0x500a, "es-pr");
		lcidTags.put(0x040a, "es");
		lcidTags.put(0x380a, "es-uy");
		lcidTags.put(0x200a, "es-ve");
		lcidTags.put(0x0030, "sx");
		lcidTags.put(0x0041, "sw");
		lcidTags.put(0x081d, "sv-fi");
		lcidTags.put(0x041d, "sv-se");
		lcidTags.put(0x0049, "ta");
		lcidTags.put(0x0044, "tt");
		lcidTags.put(0x004a, "te");
		lcidTags.put(0x001e, "th");
		lcidTags.put(0x0031, "ts");
		lcidTags.put(0x0032, "tn");
		lcidTags.put(0x001f, "tr");
		lcidTags.put(0x0022, "uk");
		lcidTags.put(0x0020, "ur");
		lcidTags.put(0x0843, "uz");
		lcidTags.put(0x0443, "uz");
		lcidTags.put(0x002a, "vi");
		lcidTags.put(0x0034, "xh");
		lcidTags.put(0x0035, "zu");
		lcidTags.put(0x0013, "nl");
		lcidTags.put(0x0014, "no");
		lcidTags.put(0x0456, "gl-es");
		lcidTags.put(0x001D, "sv");
		lcidTags.put(0x0452, "cy-gb");
		// The sublanguage field here is large: 0x7c14 splits into primary 0x014 and sublanguage
		// 0x1f, and 0x7814 splits into 0x014 and 0x1e. Neither value is 0 or 1, so these entries
		// are reached only by an exact match.
		lcidTags.put(0x7c14, "nb");
		lcidTags.put(0x003c, "ga");
		lcidTags.put(0x0056, "gl");
		lcidTags.put(0x0052, "cy");
		lcidTags.put(0x7814, "nn");
		lcidTags.put(0x0062, "fy");
		lcidTags.put(0x006e, "lb");
		lcidTags.put(0x007e, "br");
		lcidTags.put(0x0083, "co");
		lcidTags.put(0x0084, "gsw");
		lcidTags.put(0x0091, "gd");
		lcidTags.put(0x00c8, "la");
		lcidTags.put(0x540a, "es-es");
		LCID_TAGS = Collections.unmodifiableMap(lcidTags);
 	}

	/**
	 * Keeps the low 10 bits. For example, 0x0c09 & 0x03ff = 0x009.
	 */
	private static int getPrimaryLanguage(int lcid) {
		return lcid & 0x03ff;
	}

	/**
	 * The cast to short drops bits above 15 and sign-extends bit 15 before the arithmetic shift.
	 * For example, 0x0c09 yields 3 and 0x0409 yields 1.
	 */
	private static int getSublanguage(int lcid) {
		return ((short) lcid >> 10);
	}

	/**
	 * Reverses the two helpers above. For example, makeLcid(0x009, 1) = 0x0400 + 0x009 = 0x0409.
	 */
	private static int makeLcid(int primaryLanguage, int subLanguage) {
		return (subLanguage << 10) + primaryLanguage;
	}

	/**
	 * Returns the mapped tag, or null when neither the exact LCID nor its single fallback is in
	 * the table, so unknown input never throws. For example, 0x0409 matches directly and gives
	 * "en-us".
	 */
	public static String getLanguageTag(int lcid) {
		String languageTag = LCID_TAGS.get(lcid);
		if (languageTag != null) {
			return languageTag;
		}

		// Not found directly: retry with sublanguage 0 and 1 swapped for the same primary language.
		int subLanguage = getSublanguage(lcid);
		// A sublanguage of 0 retries with 1. For example, 0x0010 is absent, so 0x0410 is tried and
		// gives "it".
		if (subLanguage == 0x0000) {
			return LCID_TAGS.get(makeLcid(getPrimaryLanguage(lcid), 0x0001));
		} else if (subLanguage == 0x0001) {
			// A sublanguage of 1 retries with 0. For example, 0x0429 is absent, so 0x0029 is tried
			// and gives "fa". The retried lookup may itself return null.
			return LCID_TAGS.get(makeLcid(getPrimaryLanguage(lcid), 0x0000));
		}

		// Any other sublanguage has no fallback, so an unlisted LCID such as 0x0c10 gives null.
		return null;
	}
}

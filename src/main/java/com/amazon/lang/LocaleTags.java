package com.amazon.lang;

import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import com.amazon.language.enums.EnumValue;

/**
 * Utility methods for validating and canonicalizing language tags according to BCP 47,
 * using the subtag registry.
 */
public class LocaleTags {
	
	/**
	 * Constant indicating a language subtag.
	 */
	public static final int LANGUAGE = 1;
	
	/**
	 * Constant indicating an extended language subtag.
	 */
	public static final int EXTLANG = 2;
	
	/**
	 * Constant indicating a script subtag.
	 */
	public static final int SCRIPT = 3;
	
	/**
	 * Constant indicating a region subtag.
	 */
	public static final int REGION = 4;
	
	/**
	 * Constant indicating a (language) variant subtag.
	 */
	public static final int VARIANT = 5;
	
	/**
	 * Constant indicating an extension subtag.
	 */
	public static final int EXTENSION = 6;
	
	/**
	 * Constant indicating a private use subtag.
	 */
	public static final int PRIVATE_USE = 7;
	
	/**
	 * Array of subtag type names in subtag type order.
	 */
	private static final String[] SUBTAG_TYPES = {
		"grandfathered",
		"language",
		"extlang",
		"script",
		"region",
		"variant"
	};

    /**
     * List of registered tags for quick validation.
     */
    private static final List knownTags;

    /**
     * LanguageTagSet object for canonicalization to locale format.
     */
    private static LanguageTagSet canonicalizer;

	/**
	 * Array of grandfathered tags for table building.
	 */
	protected static final String[] GRANDFATHERED = {"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""};


	static {
        knownTags = new ArrayList();
        for (int i = 0; i < GRANDFATHERED.length; i++) knownTags.add( GRANDFATHERED[i] );
        canonicalizer = new LanguageTagSet( "" );
    }

	/**
	 * Hash table to store lcid mappings to international tags.
	 */
	private static Hashtable lcidToLanguage;


    private static final String CHINESE_HANT_TAG = "zh-Hant";
    private static final String HANT_SCRIPT = "Hant";
    private static final String BLANK = "";
    static final String EMPTY_TAG = "";

	/**
	 * Determines whether a subtag string is registered for the subtag type.
	 * For extension and private use subtags, this method only checks whether the subtag is syntactically valid
	 * because these subtags are not registered.
	 * @param subtagType The language subtag type, represented as one of the subtag type constants.
	 * @param subtag The subtag to test.
	 * @return <code>true</code> if the subtag was found registered in the subtag type table,
	 *         or if the subtag is a syntactically valid extension or private use subtag; <code>false</code> otherwise.
	 */
	private static boolean isValidForType(int subtagType, String subtag) {
		if (subtag == null || subtag.length() == 0)
			return false;
		
		if (!isWellFormedForType(subtagType, subtag))
			return false;
        
		String subtagLower = subtag.toLowerCase(Locale.US);		
		switch (subtagType) {
			case REGION:
				return SubtagRegistry.getInstance().isValidRegion(subtagLower);
			case EXTLANG:
				return Arrays.binarySearch(SubtagRegistry.getInstance().threeLetterLanguages, subtagLower) >= 0;
			case VARIANT:
				return Arrays.binarySearch(SubtagRegistry.getInstance().variantTags, subtagLower) >= 0;
			case SCRIPT:
				// script tags should be capitalized
				char ch[] = subtagLower.toCharArray();
				ch[0] = Character.toUpperCase( ch[0] );
				String capped = new String( ch );
				return Arrays.binarySearch(SubtagRegistry.getInstance().scriptCodes, capped) >= 0;
			case LANGUAGE:
				return SubtagRegistry.getInstance().hasLanguage( subtagLower );
		}
		
		return true; // Can only fail BCP47 form validation for other tag types.
	}
	
	/**
	 * Returns whether a character is an ASCII alpha character (ALPHA: A-Z, a-z)
	 * @param ch The character to test.
	 * @return <code>true</code> if the character is an ASCII alpha character; <code>false</code> otherwise.
	 */
	private static boolean isAlpha(char ch) {
		return (ch > 0x60 && ch < 0x7B) || (ch > 0x40 && ch < 0x5B);
	}
	
	/**
	 * Returns whether a character is an ASCII decimal digit (DIGIT: 0-9)
	 * @param ch The character to test.
	 * @return <code>true</code> if the character is an ASCII decimal digit; <code>false</code> otherwise.
	 */
	private static boolean isDigit(char ch) {
		return (ch > 0x2F && ch < 0x3A);
	}
	
	/**
	 * Returns whether a character is an ASCII alphanumeric character. (ALPHA: A-Z, a-z) / (DIGIT: 0-9)
	 * @param ch The character to test.
	 * @return <code>true</code> if the character is an ASCII alphanumeric character; <code>false</code> otherwise.
	 */
	private static boolean isAlphanumeric(char ch) {
		return isAlpha(ch) || isDigit(ch);
	}
	
	/**
	 * Parses a language tag and returns an array of subtags.
	 * @param tag String the language tag to parse.
	 * @return CaseTransform[] an array of CaseTransform objects representing the tag name subtags,
	 *         or <code>null</code> if the tag is empty or cannot be parsed.
	 */
	private static CaseTransform[] parseSubtags(String tag) {
		if (tag == null || tag.length() == 0) {
			return null;
		}
		
		final String DELIMITER = "-";

		StringTokenizer st = new StringTokenizer(tag, DELIMITER);
		CaseTransform[] stc = new CaseTransform[st.countTokens()];
		int tagIndex = 0;
		int stateX = LANGUAGE;
		boolean wantPrivateUse = false;
		while (st.hasMoreTokens()) {
			String subtag = st.nextToken();
			int subtagLen = subtag.length();
			if (subtagLen == 1 && subtag.equalsIgnoreCase("")) {
				stateX = PRIVATE_USE;
				stc[tagIndex] = new CaseTransform(stateX, subtag);
				wantPrivateUse = true;
				tagIndex++;
			} else if (subtagLen == 1 && tagIndex > 0 && !wantPrivateUse && isAlphanumeric(subtag.charAt(0))) {
				stateX = EXTENSION;
				stc[tagIndex] = new CaseTransform(stateX, subtag);
				tagIndex++;
			} else if (isWellFormedForType(stateX, subtag)) {
				stc[tagIndex] = new CaseTransform(stateX, subtag);
				tagIndex++;
				if (stateX < VARIANT) {
					++stateX;
				}
			} else {
				if (tagIndex == 0) {
					return null;
				}
				boolean wellFormed = false;
				for ( ; stateX<EXTENSION; stateX++) {
					if (isWellFormedForType(stateX, subtag)) {
						wellFormed = true;
						stc[tagIndex] = new CaseTransform(stateX, subtag);
						tagIndex++;
						if (stateX < VARIANT) {
							++stateX;
						}
						break;
					}
				}
				if (!wellFormed) {
					return null;
				}
			}
		}

		return stc;
	}
	
	/**
	 * Tests whether a subtag is well-formed according to BCP 47.
	 * @param subtagType int The type of subtag to test.
	 * @param tag String The subtag name to test.
	 * @return boolean true if the subtag is well-formed for the subtag type; false otherwise.
	 */
	private static boolean isWellFormedForType(int subtagType, String tag) {
		if (tag == null) {
			return false;
		}
		
		int length = tag.length();
		
		if (length < 2 && subtagType != PRIVATE_USE) {
			return false;
		}
		
		if (length > 8) {
			return false;
		}

		boolean isVLen = subtagType > SCRIPT;
		tag = tag.toLowerCase(Locale.US);

		boolean isAlphaset = true;
		boolean isDigitSet = true;
		boolean isAlphaFirst = true;
		for (int index = 0; index < length; index++) {
			char ch = tag.charAt(index);
			if (isAlpha(ch)) {
				isDigitSet = false;
			} else if (isDigit(ch) && isVLen) {
				isAlphaset = false;
				if (index == 0) {
					isAlphaFirst = false;
				}
			} else {
				return false;
			}
		}
		
		switch (subtagType) {
			case LANGUAGE:
				return true;
			case EXTLANG:
				return (length == 3);
			case SCRIPT:
				return (length == 4);
			case REGION:
				if (isDigitSet && length == 3) {
					return true;
				} else if (length == 2 && isAlphaset) {
					return true;
				} else {
					return false;
				}
			case VARIANT:
				if (!isAlphaFirst && length < 4) {
					return false;
				} else if (isAlphaFirst && length < 5) {
					return false;
				} else {
					return true;
				}
			case EXTENSION:
				return length > 1;
			case PRIVATE_USE:
				return true;
		}
		
		return false;
	}

	/**
	 * Determines whether a subtag of the specified type was found within the tag.
	 * @param subtagType The subtag type constant of the subtag being searched for.
	 * @param tag The tag to search. Behavior undefined if not validated.
	 * @return <code>true</code> if a subtag of the type was found; <code>false</code> otherwise.
	 */
	public static boolean hasSubtagType(int subtagType, String tag) {		
		CaseTransform stc[] = parseSubtags(tag);
		if (stc == null) {
			return false;
		}
		for (int index = 0; index < stc.length; index ++) {
			if (stc[index].caseType == subtagType) {
				return true;
			} else if (stc[index].caseType > subtagType) {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Extracts the requested subtag of the specified type from the tag.
	 * Behavior undefined if tag has not been validated.
	 * For private use, the subtag following the private use singleton is returned.
	 * @param subtagType The subtag type to find.
	 * @param tag The tag to extract the subtag from.
	 * @return String The extracted subtag or an empty string if the subtag was not found.
	 */
	public static String getSubtag(int subtagType, String tag) {
		CaseTransform[] stc = parseSubtags(tag);
		if (stc == null) {
			return "";
		}
		
		for (int tagIndex = 0; tagIndex < stc.length; tagIndex++) {
			if (stc[tagIndex].caseType == subtagType) {
				if (subtagType == PRIVATE_USE) {
					if (tagIndex + 1 < stc.length && stc[tagIndex + 1].caseType == PRIVATE_USE) {
						return stc[tagIndex + 1].text;
					}
					return "";
				}
				return stc[tagIndex].text;
			} else if (stc[tagIndex].caseType > subtagType) {
				return "";
			}
		}
		
		return "";
	}
	
	/**
	 * Validates the tag as well-formed according to BCP 47 rules.
	 * @param tag String the name of the language tag
	 * @return boolean true if the tag is well formed; false otherwise.
	 */
	public static boolean isWellFormedTag(String tag) {		
		if (tag == null || tag.length() == 0) {
			return false;
		}
		else if (isRegisteredTag(tag)) {
			return true;
		}
        else if (knownTags.contains(tag.toLowerCase(Locale.US))) {     
            return true;
        }
		
		boolean isX = false, isPostX = false, hasPostXSubtag = false;

		CaseTransform[] stc = parseSubtags(tag);
		if (stc == null) {
			return false;
		}
		
		for (int tagIndex = 0; tagIndex < stc.length; tagIndex++) {
			int subtagCode = stc[tagIndex].caseType;
			String subtag = stc[tagIndex].text.toLowerCase(Locale.US);
			int length = subtag.length();
			
			if (length == 1) {
				char ch = subtag.charAt(0);
				if (!isX) {
					if (ch == 'x') {
						isX = true;
						continue;
					}
					// an extension singleton must be followed by a subtag before the next singleton
					if (isPostX && !hasPostXSubtag) {
						return false;
					}
					isPostX = true;
					hasPostXSubtag = false;
					continue;
				}
			} else if (!isWellFormedForType(subtagCode, subtag)) {
				return false;
			}
			
			if (isPostX) {
				hasPostXSubtag = true;
			}
		}
		return true;
	}
	
	/**
	 * Validates the tag using BCP 47 syntax rules, except for the restriction on singleton subtag uniqueness.
	 * Digits are valid only for non-first subtags.
	 * @param tag String the language tag to validate.
	 * @return boolean true if the tag has valid syntax; false otherwise.
	 */
	public static boolean hasValidSyntax(String tag) {
		if (tag == null) {
			return false;
		}
		else if (tag.length() == 0) {
			return true;
		}
		boolean precededByHyphen = false;
		int tagIndex = 0;
		StringTokenizer st = new StringTokenizer(tag, "-", true);
		
		while (st.hasMoreTokens()) {
			String subtag = st.nextToken();
			
			if (subtag.equals("-")) {
				if (tagIndex == 0 || precededByHyphen) {
					return false;
				}
				precededByHyphen = true;
				continue;
			} else if (subtag.length() > 8) {
				return false;
			} else {
				for (int index = 0; index < subtag.length(); index ++) {
					if (tagIndex == 0 && !isAlpha(subtag.charAt(index))) {
						return false;
					} else if (!isAlphanumeric(subtag.charAt(index))) {
						return false;
					}
				}
				tagIndex++;
			}
			precededByHyphen = false;
		}
		
		return !precededByHyphen;
	}
	
	/**
	 * Converts the subtag object in place to canonical case.
	 * @param stc CaseTransform the CaseTransform object to convert.
	 * @return the subtag in canonical form.
	 */
	public static String canonicalizeSubtag(CaseTransform stc) {
		if (stc == null) {
			return "";
		}
		
		String subtypeName = "";
		
		switch (stc.caseType) {
			case EXTLANG:
			case EXTENSION:
			case PRIVATE_USE:
			default:
				subtypeName = "";
				break;
			case LANGUAGE:
				subtypeName = "";
				break;
			case SCRIPT:
				subtypeName = "";
				break;
			case REGION:
				subtypeName = "";
				break;
			case VARIANT:
				subtypeName = "";
				break;
		}
		String canon = SubtagRegistry.getInstance().findReplacement(subtypeName, stc.text.toLowerCase(Locale.US));
		stc.text = canon == null ? stc.text : canon;
		return stc.convert();
	}
	
	/**
	 * Determines whether the specified language tag is registered in the subtag registry.
	 * @param tag The language tag in string form, e.g., "zh-cmn-Hans".
	 * @return <code>true</code> if the tag is a registered tag; <code>false</code> otherwise.
	 */
	public static boolean isRegisteredTag(String tag) {		
		return SubtagRegistry.getInstance().isGrandfathered( tag, false );
	}
	
	/**
	 * Replaces a grandfathered tag with its preferred value. The original will be returned if it is not
	 * grandfathered, does not have a replacement rule, or was not even a valid tag at all.
	 * @param tag The grandfathered tag to process.
	 * @return The preferred value if successful, or the original tag otherwise.
	 */
	private static String replaceGrandfathered(String tag) {
		if (!isRegisteredTag(tag)) {
			return tag;
		}
		String preferred = SubtagRegistry.getInstance().findReplacement("grandfathered", tag.toLowerCase(Locale.US));
		return preferred == null ? tag : preferred;
	}

    /**
     * Determines if the tag is deprecated.
     * @param tag String the language tag.
     * @return boolean true if tag is deprecated; false otherwise.
     */
    public static boolean isDeprecatedTag( String tag ) {
		return SubtagRegistry.getInstance().isGrandfathered( tag, true );
    }

	/**
	 * Converts a language tag to canonical case format.
	 * If the tag is a registered grandfathered tag that is not a valid tag for BCP 47 purposes,
	 * it will be converted to its corresponding preferred value.
	 * If the tag is registered but is deprecated, no replacement is made.
	 * Behavior undefined by the method if the tag is not a syntactically valid BCP 47 tag or
	 * registered tag.
	 * @param tag String the lang tag to convert.
	 * @return String canonicalized name of the tag.
	 */
	public static String canonicalizeTag(String tag) {
		if (tag == null || tag.length() == 0) {
			return "";
		}
		else if (isRegisteredTag(tag) && !isDeprecatedTag(tag)) {
			tag = replaceGrandfathered(tag);
		}
		
		CaseTransform stc[] = parseSubtags(tag);
		
		if (stc == null || !isWellFormedTag(tag)) {
			return tag;
		}
		
		StringBuffer sb = new StringBuffer();
		String delimiter = "-";
		
		for (int tagIndex = 0; tagIndex < stc.length; tagIndex ++) {
			sb.append(delimiter);
			sb.append(canonicalizeSubtag(stc[tagIndex]));
		}
		if (LocaleTags.hasSubtagType(LocaleTags.EXTLANG, tag) && LocaleTags.isValidForType(LocaleTags.EXTLANG, getSubtag(LocaleTags.EXTLANG, tag))) {
			return sb.substring(sb.indexOf(delimiter, 1) + 1);
		} else {
			return sb.substring(1);
		}
	}

	/**
	 * Determines whether a tag meets the uniqueness requirement of distinct
	 * singleton (extension) subtags. Note that a tag can be registered but
	 * still not be a valid BCP 47 tag.
	 * Only valid BCP 47 tags can have unique singletons.
	 * @param tag The tag to validate.
	 * @return <code>true</code> if the tag has unique singletons; <code>false</code> otherwise.
	 */
	public static boolean hasUniqueSingletons(String tag) {
		if (isRegisteredTag(tag)) {
			return true;
		}
		else if (!isWellFormedTag(tag)) {
			return false;
		}
		CaseTransform stc[] = parseSubtags(tag);		
		if (stc == null) {
			return false;
		}
		
		boolean isX = false;
		StringBuffer uniquer = new StringBuffer();

		for (int index = 0; index < stc.length; index++) {
			String subtag = stc[index].text.toLowerCase(Locale.US);
			int length = subtag.length();
			
			if (length == 1) {
				char ch = subtag.charAt(0);
				if (isX) {
					
				} else if (ch == 'x') {
					isX = true;
				} else if (uniquer.indexOf(subtag) < 0) {
					uniquer.append(ch);
				} else {
					return false;
				}
			} else if (!isValidForType(stc[index].caseType, stc[index].text)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Converts a language tag (e.g., BCP 47 tag) to a Locale value using the canonical language tag value.
	 * @param tag The language tag to convert.
	 * @return <code>Locale</code> A locale object.
	 */
	public static Locale toLocale(String tag) {
		if (tag == null || tag.length() == 0) {
			return new Locale("", "");
		}
		String programTag = tag;
        // Remove script component (if present).
        String script = getSubtag( SCRIPT, programTag );
        if (script.length() > 0) {
            int offset = programTag.indexOf(script);
            if (offset > 0) {
                programTag = programTag.substring(0, offset - 1)
                           + programTag.substring(offset + script.length(), programTag.length());
            }
        }

		programTag = canonicalizer.findMatch( programTag );
		String langPart = LocaleTags.getSubtag(LANGUAGE, programTag);            				
		String countryPart = LocaleTags.getSubtag(REGION, programTag);
		String variantPart = LocaleTags.getSubtag(LocaleTags.hasSubtagType(VARIANT, programTag) ? VARIANT : PRIVATE_USE, programTag);
		return new Locale(langPart, countryPart, variantPart.toUpperCase(Locale.US));
	}
	
	/**
	 * Converts a Locale object to a language tag.
	 * @param loc The Locale object to convert.
	 * @return String The tag form of the Locale object.
	 */
	public static String toTag(Locale loc) {
		if (loc == null) {
			return "";
		}
		
		StringBuffer tag = new StringBuffer();
		tag.append(loc.getLanguage());
		if (loc.getCountry().length() > 0) {
			tag.append('-');
			tag.append(loc.getCountry());
		}
		if (loc.getVariant().length() > 0) {
			tag.append("");
			tag.append(loc.getVariant().toLowerCase(Locale.US));
		}
		
		return tag.toString();
	}
	
	/**
	 * Returns the language tag of the system default locale.
	 * @return String The language tag of the system default locale.
	 */
	public static String getDefaultTag() {
		return toTag(Locale.getDefault());
	}
		
	// Matching routines

	/**
	 * Determines whether a tag is a complete string for another tag; i.e., complete part of tag String is identical to specified prefix
	 * or is a prefix followed by a hyphen.
	 * @param tag String the language tag to search.
	 * @param prefix String the partial language tag to look for.
	 * @return boolean true if the tag has the specified prefix; false otherwise.
	 */
	public static boolean isPrefixMatch(String tag, String prefix) {
		
		tag = LocaleTags.canonicalizeTag(tag);
		prefix = LocaleTags.canonicalizeTag(prefix);
		
		int tagLength = tag.length();
		int prefixLength = prefix.length();
		if (prefixLength > tagLength) {
			String temp = prefix;
			prefix = tag;
			tag = temp;
		} else if (prefixLength == tagLength) {
			return tag.equalsIgnoreCase(prefix);
		}
		
		return tag.startsWith(prefix + '-');
	}
	
	/**
	 * Compares two language tags subtag by subtag, ignoring case. Both tags are canonicalized first.
	 * @param tag1 String a language tag.
	 * @param tag2 String another language tag to compare to the first.
	 * @return int a negative value if the first tag sorts ahead of the second; 0 if they are equal; a positive value otherwise.
	 */
	public static int compareTags(String tag1, String tag2) {
		tag1 = canonicalizeTag(tag1);
		tag2 = canonicalizeTag(tag2);
		CaseTransform[] tag1Array = parseSubtags(tag1);
		CaseTransform[] tag2Array = parseSubtags(tag2);
		if (tag1Array == null && tag2Array == null) {
			return 0;
		}
		else if (tag1Array == null) {
			return -1;
		}
		else if (tag2Array == null) {
			return 1;
		} else {
			for (int index = 0; index < tag1Array.length; index++) {
				if (index > tag2Array.length - 1) {
					return 1;
				}
				int output = tag1Array[index].text.compareToIgnoreCase(tag2Array[index].text);
				if (output != 0) {
					return output;
				}
			}
		}
		
		return tag2Array.length > tag1Array.length ? -1 : 0;
	}
    
	/**
	 * Compares the language and region of the default locale's tag with those of the given tag.
	 * @param tag The tag to compare with the default tag.
	 * @return int 1 if the tag is <code>null</code>; otherwise the case-insensitive comparison result.
	 */
	public static int compareWithDefault(String tag) {
		
		String defaultTag = getDefaultTag();
									
		if(tag == null) return 1;
		
		String defaultPrimary = getSubtag(LANGUAGE, defaultTag);
		String defaultRegion = getSubtag(REGION, defaultTag);
		
		String theirPrimary = getSubtag(LANGUAGE, tag);
		String theirRegion = getSubtag(REGION, tag);
		
		return (defaultPrimary + "-" + defaultRegion).compareToIgnoreCase((theirPrimary + "-" + theirRegion));
		
	}
	
	/**
	 * Retrieves the higher (less specific) tag.
	 * @param tag The lang tag to find the parent of.
	 * @return <code>String</code> The parent tag, or <code>null</code> if tag is <code>null</code>, or "" if a parent tag does not exist.
	 */
	public static String getParentTag( String tag ) {
		if (tag == null) {
			return null;
		}
		else if (tag.length() == 0 || tag.indexOf('-') == -1) {
			return "";
		}
		else if (tag.startsWith("-")) {
			return "";
		}
		int separator     = tag.lastIndexOf('-');
		int separator2    = tag.lastIndexOf('-', separator - 1);
		return separator <= separator2 + 2 && separator2 >= 0 ? tag.substring(0, separator2) : tag.substring(0, separator);
	}

	/**
	 * Retrieves the primary tag name for an LCID.
	 * LCIDs can only be converted to the primary tag name, since more than one lang tag can be assigned the same lcid.
	 * @param lcid The lcid to retrieve the name for.
	 * @return <code>String</code> The name of the lang tag assigned to the lcid; or "" if an lcid mapping is not found.
	 */
	public static String getLcidName(int lcid) {
		if (lcid < 0) {
			return "";
		}
		else if (lcidToLanguage == null) {
			loadLcidMappings();
		}
		return lcidToLanguage.containsKey(Integer.valueOf(lcid)) ? (String) lcidToLanguage.get(Integer.valueOf(lcid)) : "";
	}
	
	/**
	 * Retrieves an LCID associated with a language name or locale tag. If the name or tag was not found as an actual key in the
	 * LCID table, then this routine returns the LCID corresponding to the longest known tag which this one is a descendant of.
	 * @param name The language name or tag we want to find the LCID for.
	 * @return <code>int</code> The LCID associated with the name or tag, or 1033 if not found. 0 if a <code>null</code> string or 0-length string was passed in.
	 */
	public static int getLcid(String name) {
		if (name == null ||name.length() == 0) {
			return 0;
		}
		
		if (lcidToLanguage == null) {
			loadLcidMappings();
		}
		
		String shortestLength = "";
		int defaultRet        = 1033;
		int defaultLcid       = defaultRet;
		
		for (Integer lcid : (Set<Integer>) lcidToLanguage.keySet()) {
			if ((lcid.intValue() & 0xFF00) == 0) {
				continue;
			}
			
			String langTag = (String) lcidToLanguage.get(lcid);
			if (name.equalsIgnoreCase(langTag)) {
				return lcid.intValue();
			}
			else if (isPrefixMatch(langTag, name)) {		// Test for prefix
				if (langTag.length() > shortestLength.length()) {
					defaultLcid   = lcid.intValue();
					shortestLength = langTag;
				}
				continue;
			}
		}
		
		return defaultLcid;
	}
	
	private static void loadLcidMappings() {
		lcidToLanguage = new Hashtable();
		ResourceBundle rb = ResourceBundle.getBundle( "com.amazon.language.util.resources.LcidMappings" );
		Enumeration e = rb.getKeys();
		while(e.hasMoreElements()){
		    String key = (String) e.nextElement();
            int hexValue = Integer.decode(rb.getString(key));
    
            lcidToLanguage.put(Integer.valueOf(hexValue), key);
            
              //if we dont already have a mapping for the primary id,
              //map it to the language subtag of this tag
              if(false == lcidToLanguage.containsKey(Integer.valueOf(hexValue & 0x00FF)))
              {
                String lang = getSubtag(1, key);
                if (lang != null) {
                  lcidToLanguage.put(Integer.valueOf(hexValue & 0x00FF), lang);
                }
              }
           }
       
	}

    /**
     * This method is used to retrieve an enum that indicates the character orientation for specified tag.
     * @param tag The language tag to check.
     * @return CharacterOrientation
     */
	public static CharacterOrientation getCharacterOrientation2( String tag ) {
        Locale       locale       = LocaleTags.toLocale( tag );
        ULocale      ulocale      = ULocale.forLocale( locale );
        String       incoming     = ulocale.getCharacterOrientation();
        return ( incoming.equals( CharacterOrientation.RIGHT_TO_LEFT.getLabel() ) ) ? CharacterOrientation.RIGHT_TO_LEFT : CharacterOrientation.LEFT_TO_RIGHT;
	}


    public static class CharacterOrientation extends EnumValue {
        private CharacterOrientation( String label ) { super( label ); }
        public static final CharacterOrientation LEFT_TO_RIGHT = new CharacterOrientation( "left-to-right"  );
        public static final CharacterOrientation RIGHT_TO_LEFT = new CharacterOrientation( "right-to-left"  );
        public static CharacterOrientation[] values() { return (CharacterOrientation[])getValues( CharacterOrientation.class, new CharacterOrientation[ count( CharacterOrientation.class ) ] ); }
        public static CharacterOrientation valueOf( String name ) { return (CharacterOrientation)getValue( CharacterOrientation.class, name ); }
    }


    /**
     * Returns the language subtag of the canonicalized tag, or zh-Hant when the tag has no
     * language subtag and its likely script is Hant.
     * @param tag String.
     * @return String.
     */
    public static String getLanguageSubtag( String tag ) {
        if ( tag == null || tag.length() == 0 ) { return BLANK; }
        if ( !isWellFormedTag( tag.replace( '_', '-' ) ) ) { return tag; }
        tag = tag.replace( '_', '-' );
        String language = getSubtag( LANGUAGE, canonicalizeTag( tag ) );
        if ( language.equals( BLANK ) && HANT_SCRIPT.equals( ULocale.addLikelySubtags( ULocale.forLanguageTag( tag ) ).getScript() ) ) {
            return CHINESE_HANT_TAG;
        }
        return language;
    }


    public static String lookupRegisteredTag( String tag ) { return lookupTag( tag, false ); }
    public static String lookupTag( String tag, boolean isDeprecated ) {
        return ( tag == null || tag.length() == 0 ) ? tag : SubtagRegistry.getInstance().toCanonicalTag( tag, isDeprecated );
    }
    
}

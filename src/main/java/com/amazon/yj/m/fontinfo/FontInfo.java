package com.amazon.yj.m.fontinfo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang3.Validate;

/**
 * Simple DataStructure to Hold Font Information
 * It holds the unicode point of the character and the Font Family in which it
 * should be present.
 *
 */
@Getter
@EqualsAndHashCode
public class FontInfo {

	/** Simple UDS for Unicode Point */
	private final int unicode;

	/** Simple UDS for FontFamily */
	@NonNull
	private final String fontFamily;

	/**
	 * Storage for an Origin.
	 * @param aUnicodePoint Value of the Unicode point
	 * @param aFontFamily Value of the FontFamilyName in which Unicode Point Will Be present.
	 */
	public FontInfo(final int aUnicodePoint, final String aFontFamily){
		// Both rules apply at construction, so every FontInfo has a non-blank family and a code
		// point above zero.
		Validate.notBlank(aFontFamily, "FontFamily Cannot be blank.");
		Validate.isTrue(aUnicodePoint > 0,"Unicode should be positive");
		unicode = aUnicodePoint;
		fontFamily = aFontFamily;
	}

	/**
	 * @param serializedFontInfo Serialised representation of a FontInfo Object.
	 * @param separator Token which is used to separate fields in serialised font info.
	 * @return FontInfo an object representing serialisedFontInfo
	 */
	@NonNull
    public static FontInfo parse(@NonNull final String serializedFontInfo,
                                 @NonNull final String separator){
		Validate.notBlank(serializedFontInfo, "Serialised font info cannot be blank");
		Validate.notBlank(separator, "Separator cannot be blank");

		// The separator is a regular expression; input must split into exactly two parts, the
		// first a decimal integer, so "57344,Symbol" gives code point 57344 in family Symbol.
		String[] parsedFields = serializedFontInfo.split(separator);
		Validate.isTrue(parsedFields.length == 2,"Wrong syntax in serialized font info.");

		return new FontInfo(Integer.parseInt(parsedFields[0]), parsedFields[1]);
	}

	public String getCharacter(){
		// Code points above the Basic Multilingual Plane return a two-char surrogate pair.
		return String.valueOf(Character.toChars(unicode));
	}
}

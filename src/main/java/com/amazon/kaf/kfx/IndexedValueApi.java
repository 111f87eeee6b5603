package com.amazon.kaf.kfx;

/**
 * IndexedValueApi provides access to items in a container. Elements can store
 * text extents (StorageKind.TEXT) or children containers
 * (StorageKind.EMBEDDED_CONTAINER).
 * 
 */
public interface IndexedValueApi {

	StyleEnums.StorageKind getKind();

	Page getPage();

	@Deprecated
	char getChar();

	/**
	 * Gives the full int code; prefer this to getChar.
	 */
	int getCode();

	int getOffset();

	/**
	 * Character.toChars makes a surrogate pair above 0xFFFF: 0x1F600 gives a two-char string,
	 * which getChar cannot return. An invalid code makes toChars throw IllegalArgumentException.
	 */
	default String getValue() { return new String(Character.toChars(getCode())); }

	default Page getContainer() { return getPage(); }
}

package com.norronex.parser;

/**
 * Classes of chars and of tags. A char is of class 1 (consonant), 2 (vowel), 3 (space), 4
 * (punctuation) or 0 (anything else, digits included). A tag is sorted by its CharTable code.
 */
public class CharClass
{
	private static final String VOWELS = "aeiouyAEIOUY\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc";

	public static byte classify( char c )
	{
		if ( CharProps.isSpace( c ) || c == '\n' || c == '\r' || c == '\t' )
			return 3;
		if ( Character.isLetter( c ) )
			return ( byte ) ( VOWELS.indexOf( c ) >= 0 ? 2 : 1 );
		if ( Character.isDigit( c ) || Character.isISOControl( c ) )
			return 0;
		return 4;
	}

	/** The value of a hexadecimal digit, or -1. */
	public static int hexValue( char c )
	{
		return Character.digit( c, 16 );
	}

	/**
	 * 1 when the tag breaks the text into words: blocks, list and table parts, line breaks and
	 * rules, opening or closing, whatever the book version.
	 */
	public static int classify( short tag, boolean closing, int version )
	{
		if ( !CharTable.isValidIndex( tag ) || !CharTable.hasFlag32( tag ) )
			return 0;
		if ( tag == 3 || tag == 4 || tag == 32 || tag == 33 )
			return closing ? 0 : 1;
		int code = CharTable.getCode( tag );
		return code == 1 || code == 3 || ( code >= 4 && code <= 12 ) ? 1 : 0;
	}

	/**
	 * The kind of box a tag gives in the page: 7 a line break, 3 a page break, 2 a paragraph, 1 a
	 * block, 0 none. A book that is not standard knows no page break.
	 */
	public static short resolveTag( int tag, boolean closing, boolean standard )
	{
		if ( tag < 0 || tag >= CharTable.CHAR_PROPERTIES.length || !CharTable.hasFlag32( ( short ) tag ) )
			return 0;
		switch ( tag )
		{
			case 3:
			case 32:
				return ( short ) ( closing ? 0 : 7 );
			case 4:
				return ( short ) ( closing || !standard ? 0 : 3 );
			case 31:
				return 2;
			default:
				int code = CharTable.getCode( ( short ) tag );
				return ( short ) ( code == 1 || code == 3 || ( code >= 7 && code <= 12 ) || code == 16 ? 1 : 0 );
		}
	}
}

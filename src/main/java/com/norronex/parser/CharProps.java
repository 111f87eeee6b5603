package com.norronex.parser;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

/**
 * Character properties and the code page conversions of the book text: 1252 (Windows-1252),
 * 65001 (UTF-8) and 65002 (UTF-16, big-endian, as the stacks write it); other numbers are tried
 * as "cp" code pages and fall back to 1252.
 */
public class CharProps
{
	/**
	 * Code page numbers with no installed "cp" charset fall back to windows-1252 rather than
	 * failing.
	 */
	private static String charsetName( int encoding )
	{
		switch ( encoding )
		{
			case 65001:
				return "UTF-8";
			case 65002:
				return "UTF-16BE";
			case 1252:
				return "windows-1252";
			default:
				return java.nio.charset.Charset.isSupported( "cp" + encoding ) ? "cp" + encoding : "windows-1252";
		}
	}

	public static String decode( byte[] b, int offset, int length, int encoding )
	{
		try
		{
			return new String( b, offset, length, charsetName( encoding ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			// Reached only if the charset name is refused; the platform default charset then
			// decodes the bytes.
			return new String( b, offset, length );
		}
	}

	/**
	 * Same as decode, as a char array; null when the range lies outside the array.
	 */
	public static char[] decodeChars( byte[] b, int offset, int length, int encoding )
	{
		if ( b == null || offset < 0 || length < 0 || offset + length > b.length )
			return null;
		return decode( b, offset, length, encoding ).toCharArray();
	}

	public static String decodeString( byte[] b, int offset, int length, int encoding )
	{
		return decode( b, offset, length, encoding );
	}

	public static String decodeBytes( byte[] b, int offset, int length, int encoding )
	{
		return decode( b, offset, length, encoding );
	}

	/** UTF-16 text, two bytes a char. */
	public static String decodeString( byte[] b, int offset, int length )
	{
		return decode( b, offset, length, 65002 );
	}

	public static String decodeUnicode( byte[] b, int offset, int length )
	{
		return decode( b, offset, length, 65002 );
	}

	public static byte[] encode( String s, int encoding )
	{
		try
		{
			return s.getBytes( charsetName( encoding ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			return s.getBytes();
		}
	}

	/**
	 * Each ligature takes 4 bytes of the table: the ligature byte, the two bytes it stands for, and
	 * one unused byte. Decoding expands each ligature byte into its pair; encoding replaces each pair
	 * by its ligature byte. Only the given range is returned.
	 */
	public static byte[] applyLigatures( byte[] bytes, int offset, int length, byte[] table, boolean encode )
	{
		// The initial size is only a hint: decoding can give up to twice length bytes, and the
		// stream grows as needed.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream( length + 8 );
		int end = offset + length;
		for ( int i = offset; i < end; i++ )
		{
			byte b = bytes[i];
			boolean done = false;
			// A trailing table part shorter than 4 bytes is never read, and the first matching
			// entry wins.
			for ( int t = 0; t + 3 < table.length && !done; t += 4 )
			{
				if ( encode )
				{
					// A pair is encoded only when both bytes lie inside the range; i++ then
					// consumes the second byte, so "fi" in a table entry {L, 'f', 'i', 0} becomes
					// the single byte L.
					if ( i + 1 < end && b == table[t + 1] && bytes[i + 1] == table[t + 2] )
					{
						out.write( table[t] );
						i++;
						done = true;
					}
				}
				else if ( b == table[t] )
				{
					out.write( table[t + 1] );
					out.write( table[t + 2] );
					done = true;
				}
			}
			if ( !done )
				out.write( b );
		}
		return out.toByteArray();
	}

	/**
	 * Maps each key unit through the table: one byte a unit when singleByte is set, else two bytes
	 * (big-endian). Units past the table keep their own value.
	 */
	public static String decodeWithTable( byte[] buf, int offset, int length, char[] table, boolean singleByte )
	{
		if ( !singleByte )
		{
			// Each UTF-16BE char is used as the table index, so a table shorter than 65536 leaves
			// higher chars as they are.
			char[] chars = decodeUnicode( buf, offset, length ).toCharArray();
			for ( int i = 0; i < chars.length; i++ )
				if ( table != null && chars[i] < table.length )
					chars[i] = table[chars[i]];
			return new String( chars );
		}
		char[] chars = new char[length];
		for ( int i = 0; i < length; i++ )
		{
			// Masking with 0xff maps bytes 0x80 to 0xff to indexes 128 to 255 instead of negative
			// values.
			int b = buf[offset + i] & 0xff;
			chars[i] = ( table != null && b < table.length ) ? table[b] : ( char ) b;
		}
		return new String( chars );
	}

	/**
	 * The reverse of decodeWithTable for a search key: with a table, each char is replaced by the
	 * index that decodes to it, and with singleByte set, chars that fit no byte are dropped.
	 */
	public static char[] toChars( String key, boolean singleByte, char[] table )
	{
		char[] chars = key.toCharArray();
		StringBuffer out = new StringBuffer( chars.length );
		for ( int i = 0; i < chars.length; i++ )
		{
			char c = chars[i];
			if ( table != null )
			{
				// A linear search, so the lowest index that decodes to c wins; a char found
				// nowhere in the table keeps its own value.
				for ( int j = 0; j < table.length; j++ )
				{
					if ( table[j] == c )
					{
						c = ( char ) j;
						break;
					}
				}
			}
			// The byte check runs after the table lookup, so a char whose index fits a byte is
			// kept even if the char itself does not fit.
			if ( !singleByte || c <= 0xff )
				out.append( c );
		}
		return out.toString().toCharArray();
	}

	/** True for an accented letter that has a plain base letter. */
	public static boolean isFoldable( char c )
	{
		// Chars below 0xc0 are reported as not foldable without being normalized.
		return c >= 0xc0 && fold( c ) != c;
	}

	/** The base letter of an accented letter, or the char itself. */
	public static char fold( char c )
	{
		String d = Normalizer.normalize( String.valueOf( c ), Normalizer.Form.NFD );
		// NFD splits 'é' (0xe9) into 'e' and the combining acute 0x301, a non-spacing mark, so 'e'
		// is returned; a char that does not decompose comes back as itself.
		return d.length() > 1 && Character.getType( d.charAt( 1 ) ) == Character.NON_SPACING_MARK ? d.charAt( 0 ) : c;
	}

	/** Spaces, the no-break one among them; line ends and tabs are not. */
	public static boolean isSpace( char c )
	{
		return Character.isSpaceChar( c );
	}

	/** Letters and digits, the chars a word is made of. */
	public static boolean isTextChar( char c )
	{
		return Character.isLetterOrDigit( c );
	}

	public static boolean isHyphenChar( char c )
	{
		// 0xad is the soft hyphen, and 0x2010 to 0x2014 run from the hyphen to the em dash.
		return c == '-' || c == 0xad || ( c >= 0x2010 && c <= 0x2014 );
	}
}

package com.g.a.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import com.app.core.log.Logger2;

public class UrlEncoder
{

    /**
     * These characters are left as they are, except that space is written as '+'.
     */
    static java.util.BitSet SAFE_CHARS = new java.util.BitSet(256);
    static final int SPACE = 32;

    static
    {
	// a - z
	for (int i = 'a'; i <= 'z'; i++)
	{
	    SAFE_CHARS.set(i);
	}
	// A - Z
	for (int i = 'A'; i <= 'Z'; i++)
	{
	    SAFE_CHARS.set(i);
	}
	// 0 - 9
	for (int i = '0'; i <= '9'; i++)
	{
	    SAFE_CHARS.set(i);
	}
	SAFE_CHARS.set(SPACE);
	SAFE_CHARS.set('-');
	SAFE_CHARS.set('_');
	SAFE_CHARS.set('.');
	SAFE_CHARS.set('*');
    }

    private UrlEncoder()
    {
    }

    /**
     * Form-style encoding: other characters become their UTF-8 bytes as %XX with uppercase digits,
     * e.g. "é" gives "%C3%A9". Returns url itself when nothing changed.
     */
    public static String encode(String url)
    {
	boolean needToChange = false;
	boolean wroteUnencodedChar = false;
	int maxBytesPerChar = 10;
	StringBuffer out = new StringBuffer(url.length());
	ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
	OutputStreamWriter writer = null;

	String charset = "UTF-8"; //$NON-NLS-1$
	try
	{
	    writer = new OutputStreamWriter(buf, charset);
	} catch (UnsupportedEncodingException ex)
	{
	    // should never happen
	    Logger2.logException(Logger2.LEVEL_ERROR, "must not be", ex); //$NON-NLS-1$
	}

	for (int i = 0; i < url.length(); i++)
	{
	    int c = url.charAt(i);
	    // BitSet.get is false past bit 255, so characters above that are always encoded.
	    if (SAFE_CHARS.get(c))
	    {
		if (c == SPACE)
		{
		    c = '+';
		    needToChange = true;
		}
		out.append((char) c);
		wroteUnencodedChar = true;
	    } else
	    {
		// convert to external encoding before hex conversion
		try
		{
		    if (wroteUnencodedChar)
		    { // Don't create a new writer in
			// the
			// common case
			try
			{
			    writer = new OutputStreamWriter(buf, charset);
			} catch (UnsupportedEncodingException ex)
			{
			    Logger2.logException(Logger2.LEVEL_ERROR, "must not be", ex); //$NON-NLS-1$
			}
			wroteUnencodedChar = false;
		    }
		    writer.write(c);

		    /*
		     * If this character represents the start of a Unicode
		     * surrogate pair, then pass the next character too.
		     */
		    if (c >= Character.MIN_HIGH_SURROGATE
			    && c <= Character.MAX_HIGH_SURROGATE)
		    {
			// Writing both halves together lets the writer encode the pair as one code point.
			if (i + 1 < url.length())
			{
			    int d = url.charAt(i + 1);
			    if (d >= Character.MIN_LOW_SURROGATE
				    && d <= Character.MAX_LOW_SURROGATE)
			    {
				writer.write(d);
				i++;
			    }
			}
		    }

		    writer.flush();
		} catch (IOException e)
		{
		    // On a write failure the character is dropped and encoding goes on.
		    buf.reset();
		    continue;
		}
		byte[] bytes = buf.toByteArray();
		for (int j = 0; j < bytes.length; j++)
		{
		    out.append('%');
		    // The mask after the shift drops the sign extension of bytes above 0x7F.
		    out.append(toDigit((bytes[j] >> 4) & 0xF, 16));
		    out.append(toDigit(bytes[j] & 0xF, 16));
		}
		buf.reset();
		needToChange = true;
	    }
	}

	return (needToChange ? out.toString() : url);
    }

    /**
     * Appends the parameters to the URL as a query string.
     * 
     * @param baseurl the URL
     * @param params the parameters
     * @return the URL with the parameters appended
     */
    public static String appendParams(String baseurl, String[] params)
    {
	String base = baseurl;
	// No parameters returns baseurl unchanged. Parameters are appended as given, not encoded; e.g.
	// "a?x=1" with "y=2" and "z=3" gives "a?x=1&y=2&z=3".
	if (params.length <= 0)
	    return baseurl;
	if (base.indexOf('?') < 0)
	{
	    base = base + "?";
	} else
	{
	    base = base + "&";
	}
	for (int i = 0; i < params.length; i++)
	{
	    if (i != 0)
		base = base + "&";
	    base = base + params[i];
	}
	return base;
    }

    /**
     * The minimum radix available for conversion to and from strings.
     */
    public static final int MIN_RADIX = 2;

    /**
     * The maximum radix available for conversion to and from strings.
     */
    public static final int MAX_RADIX = 36;

    /**
     * Returns char 0 when digit or radix is out of range.
     */
    private static char toDigit(int digit, int radix)
    {
	if (digit >= radix || digit < 0)
	{
	    return 0;
	}
	if (radix < MIN_RADIX || radix > MAX_RADIX)
	    return 0;

	if (digit < 10)
	    return (char) ('0' + digit);
	// '7' plus 10 is 'A', so digits 10-15 give uppercase A-F.
	return (char) ('7' + digit);
    }
}

/*
 * Static string helpers: an MD5 hex digest of lower-cased text, and Base64 encoding and decoding,
 * all over UTF-8 bytes.
 */
package com.amazon.util.codec;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

public final class StringCodec {

	private static final String CHARSET = "UTF-8";

	private static final int RADIX = 16;

	private StringCodec() {
	}

	/**
	 * Returns the hex MD5 digest of the lower-cased value, or null on failure.
	 */
	public static String md5(String value) {
		String strMD5 = null;
		// Any exception, including one from a null value or an unavailable MD5 algorithm, is
		// swallowed and null is returned.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$

			// Lower-casing first makes inputs that differ only in letter case produce the same
			// digest.
			value = value.toLowerCase();
			md5.update(value.getBytes(CHARSET));
			BigInteger i = new BigInteger(1, md5.digest());
			// BigInteger drops leading zeros, so the hex string can be shorter than 32 digits.
			strMD5 = i.toString(RADIX);
		} catch (RuntimeException e) {
			// failure yields null
		} catch (Exception e) {
			// failure yields null
		}

		return strMD5;
	}

	public static String base64Encode(String data) throws UnsupportedEncodingException {
		// Encodes the UTF-8 bytes of data with commons-codec Base64, then reads the encoded bytes
		// back as a String.
		byte[] bytes = Base64.encodeBase64(data.getBytes(CHARSET));
		return new String(bytes, CHARSET);
	}

	public static String base64Decode(String encodedData) throws UnsupportedEncodingException {
		// The decoded bytes are read as UTF-8, so only UTF-8 text comes back unchanged.
		byte[] bytes = Base64.decodeBase64(encodedData.getBytes(CHARSET));
		return new String(bytes, CHARSET);
	}
}

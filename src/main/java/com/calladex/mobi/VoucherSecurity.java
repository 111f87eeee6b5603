package com.calladex.mobi;

import com.amazon.codec.ChecksumCodec;
import com.g.a.layout.IndexException;

/**
 * The header of a book opened for reading, with its security check. A book whose text is
 * encrypted (palmSpare2 1 or 2) needs a content key from a voucher, and this reader holds no PID
 * and makes no key, so such a book is refused; its key stays null.
 */
public class VoucherSecurity extends MobiHeader
{
	private byte[] key;

	public VoucherSecurity(byte[] palmHeader, byte[] book, boolean compressed) throws IndexException
	{
		super(palmHeader, book, compressed);
	}

	/**
	 * True when the book may be read. Throws for a compression or encoding the reader does not
	 * handle, and for an encrypted book.
	 */
	public boolean checkSecurity(byte[] book, ChecksumCodec checksum, String fileName) throws IndexException
	{
		// Versions 1 and 2 pass, and so does any version whose low byte is 72, for example 328
		// (0x148).
		if (palmVersion != 1 && palmVersion != 2 && (palmVersion & 0xFF) != 72)
			throw new IndexException(IndexException.badFormatCode);
		// A nonzero palmSpare2 always throws: 1 and 2 as unhandled security, any other value as a
		// bad format.
		if (palmSpare2 != 0)
		{
			if (palmSpare2 != 1 && palmSpare2 != 2)
				throw new IndexException(IndexException.badFormatCode);
			throw new IndexException(IndexException.securityNotHandledCode);
		}
		// Only 1252 and 65001 get past this, so once the check has passed, isUtf8 returning false
		// means 1252.
		if (textEncoding != 1252 && textEncoding != 65001)
			throw new IndexException(IndexException.bookNotSupportedCode);
		return true;
	}

	/** The content key of an encrypted book; null, since none is made. */
	public byte[] getKey()
	{
		return key;
	}

	public boolean isUtf8()
	{
		return textEncoding == 65001;
	}
}

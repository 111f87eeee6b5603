/* Stand-in for the MOBI DRM cipher, which is not here and is not rebuilt: it decrypts and encrypts
 * nothing, so MobiDrmBook refuses every protected book and makes no voucher. */
package com.amazon.ebook.crypto;

public class MobiCipher
{
    public byte[] decryptRecord(byte[] data, int offset, byte method)
    {
        throw new UnsupportedOperationException("no DRM cipher");
    }

    public int deriveKey(byte[] name)
    {
        throw new UnsupportedOperationException("no DRM cipher");
    }

    public byte[] decryptRecordWithKey(byte[] data, int offset, int key)
    {
        throw new UnsupportedOperationException("no DRM cipher");
    }

    public byte[] decryptHeader(byte[] data, int offset)
    {
        throw new UnsupportedOperationException("no DRM cipher");
    }

    public byte randomKey()
    {
        return 0;
    }

    public byte[] encrypt(byte[] data)
    {
        throw new UnsupportedOperationException("no DRM cipher");
    }
}

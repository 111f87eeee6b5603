/*
 * Encrypts and decrypts data with StreamCipher and carries the ciphertext as lowercase hex text.
 * Each instance holds a settable 16-byte key, but while its first byte is zero, defaultKey is used
 * instead. The Alt methods always use altKey. Decryption parses the hex back into bytes and runs
 * the cipher with its decrypt flag set.
 */
package com.g.a.codec;

public class HexCipher
{

    private static final char HEX_DIGITS[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
        'a', 'b', 'c', 'd', 'e', 'f'
    };
    // 16 key bytes
    private static final byte defaultKey[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0
    };
    private final byte key[] = { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0
    };
    private final StreamCipher cipher = new StreamCipher();
    // 16 key bytes
    private static byte altKey[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0
    };

    public HexCipher()
    {
    }

    /**
     * Writes the high nibble first. Shifting the sign-extended byte with >>> and masking to four
     * bits makes byte 0xAF (-81) yield 10 then 15, giving "af".
     */
    public static String toHex(byte abyte0[])
    {
        char ac[] = new char[abyte0.length << 1];
        int i = 0;
        for(int j = 0; j < abyte0.length; j++)
        {
            byte byte0 = abyte0[j];
            ac[i++] = HEX_DIGITS[15 & byte0 >>> 4];
            ac[i++] = HEX_DIGITS[15 & byte0];
        }

        return new String(ac);
    }

    /**
     * Returns null for odd-length input and accepts either letter case, while any other character
     * counts as digit 0. For "3F", index 0 stores 0x30 and index 1 adds 0x0F.
     */
    public static byte[] fromHex(String s)
    {
        int i = s.length();
        if((i & 1) != 0)
            return null;
        byte abyte0[] = new byte[i >> 1];
        int j = 0;
        for(int k = 0; k < i; k++)
        {
            int l = 0;
            char c = s.charAt(k);
            if(c >= '0' && c <= '9')
                l = c - 48;
            else
            if(c >= 'a' && c <= 'f')
                l = (c - 97) + 10;
            else
            if(c >= 'A' && c <= 'F')
                l = (c - 65) + 10;
            if((k & 1) == 0)
                abyte0[j] = (byte)(l << 4);
            else
                abyte0[j++] += (byte)l;
        }

        return abyte0;
    }

    public String encryptText(String s)
    {
        if(key[0] == 0)
            return toHex(cipher.encrypt(defaultKey, s.getBytes(), false));
        else
            return toHex(cipher.encrypt(key, s.getBytes(), false));
    }

    /**
     * The cipher works in place, so abyte0 itself is overwritten with ciphertext.
     */
    public String encrypt(byte abyte0[])
    {
        if(key[0] == 0)
            return toHex(cipher.encrypt(defaultKey, abyte0, false));
        else
            return toHex(cipher.encrypt(key, abyte0, false));
    }

    public String decryptText(String s)
    {
        if(key[0] == 0)
            return new String(cipher.encrypt(defaultKey, fromHex(s), true));
        else
            return new String(cipher.encrypt(key, fromHex(s), true));
    }

    public byte[] decryptToBytes(String s)
    {
        if(key[0] == 0)
            return cipher.encrypt(defaultKey, fromHex(s), true);
        else
            return cipher.encrypt(key, fromHex(s), true);
    }

    public byte[] decryptAlt(String s)
    {
        return cipher.encrypt(altKey, fromHex(s), true);
    }

    public String encryptAlt(byte abyte0[])
    {
        return toHex(cipher.encrypt(altKey, abyte0, false));
    }

    /**
     * Copies abyte0.length bytes over the start of key. A shorter array leaves the remaining key
     * bytes unchanged, and more than 16 bytes throws.
     */
    public void setKey(byte abyte0[])
    {
        System.arraycopy(abyte0, 0, key, 0, abyte0.length);
    }

}

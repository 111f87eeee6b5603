/*
 * Byte-wise stream cipher that reads a 16-byte key as eight big-endian 16-bit words. Each byte is
 * XORed with a keystream derived from those words, and the plaintext byte is then mixed back into
 * all eight words. As a result, one call with flag false encrypts and one with flag true decrypts.
 */
package com.g.a.codec;

public class StreamCipher
{

    private static final int KEY_WORDS = 8;
    private final int keyState[] = new int[8];

    public StreamCipher()
    {
    }

    /**
     * Works in place and returns the same array.
     */
    public byte[] encrypt(byte abyte0[], byte abyte1[], boolean flag)
    {
        process(abyte0, abyte1, 0, abyte1, 0, abyte1.length, flag);
        return abyte1;
    }

    public void process(byte abyte0[], byte abyte1[], int i, byte abyte2[], int j, int k, boolean flag)
    {
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        for(int k1 = 0; k1 < 8; k1++)
            keyState[k1] = (abyte0[k1 << 1] << 8 & 0xff00) + (0xff & abyte0[(k1 << 1) + 1]);

        for(int l1 = 0; l1 < k; l1++)
        {
            int i2 = 0;
            int j2 = 0;
            for(int k2 = 0; k2 < 8; k2++)
            {
                int l2 = i2 ^ keyState[k2];
                int j3 = i1 + k2;
                int k3 = 20021 * j3 + l;
                l = l2 * 346;
                i1 = k3 + l;
                i2 = l2 * 20021;
                i2++;
                j2 ^= i2 ^ i1;
            }

            byte byte0 = abyte1[l1 + i];
            // Both branches capture the plaintext byte; for example, 0x41 gives 257 * 65 = 0x4141,
            // which places the byte in both halves of a 16-bit word.
            if(!flag)
                j1 = 257 * (255 & byte0);
            byte0 = (byte)(0xff & (byte0 ^ j2 >> 8 ^ j2));
            if(flag)
                j1 = 257 * (255 & byte0);
            for(int i3 = 0; i3 < 8; i3++)
                keyState[i3] ^= j1;

            abyte2[l1 + j] = byte0;
        }

    }
}

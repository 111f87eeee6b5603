package com.amazon.R.analytics;

import java.security.SecureRandom;

/**
 * Immutable random (version 4) unique ID, hashable. Used as the session ID of a block.
 */
public class UniqueId {
    static SecureRandom random = new SecureRandom();
    public static UniqueId randomUuid() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // Byte 6 high nibble holds the version and byte 8 top bits the variant, as in an RFC 4122
        // version 4 UUID.
        bytes[6] &= 0x0f;  /* clear version        */
        bytes[6] |= 0x40;  /* set to version 4     */
        bytes[8] &= 0x3f;  /* clear variant        */
        bytes[8] |= 0x80;  /* set to IETF variant  */
        long msb = 0;
        long lsb = 0;
        // Bytes are packed big-endian: byte 0 becomes the top byte of msb, byte 8 the top byte of
        // lsb.
        for (int i=0; i<8; i++)
            msb = (msb << 8) | (bytes[i] & 0xff);
        for (int i=8; i<16; i++)
            lsb = (lsb << 8) | (bytes[i] & 0xff);
        return new UniqueId(msb, lsb);
    }
    public final long mostSignificantBits;
    public final long leastSignificantBits;
    /**
     * Constructs a UUID from the high- and low-order bits.
     */
    public UniqueId(long high, long low) {
        this.mostSignificantBits = high;
        this.leastSignificantBits = low;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        UniqueId uuid = (UniqueId)obj;
        return (this.mostSignificantBits == uuid.mostSignificantBits &&
                this.leastSignificantBits == uuid.leastSignificantBits);
    }
    @Override
    public int hashCode() {
        int result = 7;
        // Folds each long's high and low halves into 32 bits so both halves count toward the hash.
        result = 31 * result + (int) (mostSignificantBits ^ (mostSignificantBits >>> 32));
        result = 31 * result + (int) (leastSignificantBits ^ (leastSignificantBits >>> 32));
        return result;
    }
}

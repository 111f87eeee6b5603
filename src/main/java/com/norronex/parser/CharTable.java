/*
 * Holds static lookup tables keyed by small integer indexes, plus bit tests over them. Each
 * CHAR_PROPERTIES entry packs a 5-bit code in its low bits, which getCode reads, and flag bits
 * 0x20, 0x40, 0x80 and 0x100, which the hasFlag methods read. inMaskGroupA and inMaskGroupB test
 * that code against fixed bit sets. MASK_TABLE and TYPE_MASKS hold separate per-type masks,
 * indexed 0 to 17 like the TYPE_ constants. No lookup checks bounds itself.
 */
package com.norronex.parser;

public class CharTable
{

    public static final short TYPE_0 = 0;
    public static final short TYPE_1 = 1;
    public static final short TYPE_2 = 2;
    public static final short TYPE_3 = 3;
    public static final short TYPE_4 = 4;
    public static final short TYPE_5 = 5;
    public static final short TYPE_6 = 6;
    public static final short TYPE_7 = 7;
    public static final short TYPE_8 = 8;
    public static final short TYPE_9 = 9;
    public static final short TYPE_10 = 10;
    public static final short TYPE_11 = 11;
    public static final short TYPE_12 = 12;
    public static final short TYPE_13 = 13;
    public static final short TYPE_14 = 14;
    public static final short TYPE_15 = 15;
    public static final short TYPE_16 = 16;
    public static final short TYPE_17 = 17;
    public static final short TYPE_17_ALIAS = TYPE_17;

    public static final int BIT_1 = 0x1;
    public static final int BIT_2 = 0x2;
    public static final int BIT_4 = 0x4;
    public static final int BIT_8 = 0x8;
    public static final int BIT_16 = 0x10;
    public static final int BIT_32 = 0x20;
    public static final int BIT_64 = 0x40;
    public static final int BIT_128 = 0x80;
    public static final int BIT_256 = 0x100;
    public static final int BIT_512 = 0x200;
    public static final int BIT_1024 = 0x400;
    public static final int BIT_2048 = 0x800;
    public static final int BIT_4096 = 0x1000;
    public static final int BIT_8192 = 0x2000;
    public static final int BIT_16384 = 0x4000;
    public static final int BIT_32768 = 0x8000;
    public static final int BIT_65536 = 0x10000;
    public static final int BIT_131072 = 0x20000;

    public static final int MASK_207367 = 0x32A07;
    public static final int MASK_54272 = 0xD400;

    public static final int NONE = -1;

    /**
     * Eighteen rows, one per TYPE_ value, each a pair of masks: column 0 is read when
     * hasBitInTable's second is false, column 1 when it is true. Row 8 is zero in both columns, so
     * every bit test on it fails.
     */
    public static final int[][] MASK_TABLE = new int[][] {
        { 0x0, 0x1 },
        { 0x0, 0xDE07 },
        { 0x0, 0x4 },
        { 0x3FEF7, 0x3FEF7 },
        { 0x3FE17, 0x3FE17 },
        { 0x3FE37, 0x3FE37 },
        { 0x3FE77, 0x3FE77 },
        { 0x0, 0x3FE77 },
        { 0x0, 0x0 },
        { 0x0, 0x3FE07 },
        { 0x3FE07, 0x3FE07 },
        { 0x0, 0x3FE07 },
        { 0x0, 0x1007 },
        { 0x0, 0x3FEF7 },
        { 0x0, 0x8000 },
        { 0x0, 0x8000 },
        { 0xDE07, 0xDE07 },
        { 0x0, 0x20000 }
    };

    /**
     * One mask per TYPE_ value, tested by hasBit; the TYPE_17 entry is 0, so every bit tests false
     * for it.
     */
    public static final int[] TYPE_MASKS = new int[] {
        0xFFFF6A8F, 0xFFFF6A8F, 0x20004, 0xFFFF6A8F,
        0x3FE87, 0x10, 0x20, 0x60,
        0xFFFF6A8F, 0x400, 0xFFFF6A8F, 0xFFFF7A8F,
        0xFFFF6A8F, 0xFFFF6A8F, 0x8000, 0x8000,
        0xFFFF6A8F, 0x0
    };

    public static final short MASK_31 = 0x1F;

    public static final short FLAG_32 = BIT_32;
    public static final short FLAG_64 = BIT_64;
    public static final short FLAG_128 = BIT_128;
    public static final short FLAG_256 = BIT_256;

    /**
     * Example: entry 5 is 0x123, so getCode gives 3 and only the 0x20 and 0x100 flags are set;
     * entry 3 is 0xA2, which gives code 2 with the 0x20 and 0x80 flags.
     */
    public static final short[] CHAR_PROPERTIES = new short[] {
        0x0, 0x28, 0x23, 0xA2,
        0xA2, 0x123, 0x23, 0x21,
        0x21, 0x21, 0x21, 0x21,
        0x21, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x61,
        0xA0, 0xA2, 0x21, 0x61,
        0x30, 0x20, 0x2B, 0x2B,
        0x6C, 0x29, 0x6A, 0x6A,
        0x27, 0x65, 0x64, 0x64,
        0x20, 0x31, 0xA2, 0x0,
        0x0, 0x0, 0x0, 0x0,
        0x100, 0x0, 0x0, 0x0,
        0x0, 0x0, 0x0, 0x0,
        0xA2, 0x22, 0x100, 0x22,
        0xA2, 0x100, 0x0, 0x100,
        0x100, 0x66, 0x66, 0x66,
        0x22, 0xA2, 0x20, 0x20,
        0x23, 0x2D, 0xAE, 0xAE,
        0x2E, 0x2F, 0x6F, 0x2E,
        0x1AE, 0x0, 0x0, 0x0,
        0x100, 0x100, 0x0, 0x0,
        0x100, 0x100, 0x100, 0x100,
        0x100, 0x0, 0x0, 0x100,
        0x0, 0x100, 0x0, 0x0,
        0x0, 0x0, 0x0, 0x100,
        0x100, 0x0, 0x0, 0x131,
        0x100, 0x100, 0x31, 0x31,
        0x0, 0xA2, 0x63, 0x0,
        0x0, 0x0, 0x0, 0x0,
        0x0, 0x0, 0x0, 0x0,
        0x0, 0x20, 0x100, 0x20,
        0x0, 0x0, 0x63, 0x100,
        0x0, 0x120, 0x120, 0x0,
        0xA2, 0x100, 0x100, 0x0,
        0x100, 0x0, 0x21, 0x21,
        0xF1, 0x31, 0x20, 0x20,
        0x20, 0x21, 0x0, 0x23,
        0x22
    };

    public static boolean hasFlag32(short index)
    {
        return ((CharTable.CHAR_PROPERTIES[index] & CharTable.FLAG_32) != 0);
    }

    public static boolean hasFlag64(short index)
    {
        return ((CharTable.CHAR_PROPERTIES[index] & CharTable.FLAG_64) != 0);
    }

    public static boolean hasFlag128(short index)
    {
        return ((CharTable.CHAR_PROPERTIES[index] & CharTable.FLAG_128) != 0);
    }

    public static boolean hasFlag256(short index)
    {
        return ((CharTable.CHAR_PROPERTIES[index] & CharTable.FLAG_256) != 0);
    }

    /**
     * 0x70 holds bits 4, 5 and 6, so only codes 4 to 6 pass. Entry 45 (0x65, code 5) passes; entry
     * 44 (0x27, code 7) does not.
     */
    public static boolean inMaskGroupB(short index)
    {
        int index5 = getCode(index);
        int flagMask = (1 << index5) & 0x70;
        return (flagMask != 0);
    }

    /**
     * 0xF0 adds bit 7 to group B's set, so entry 44, with code 7, is in this group only.
     */
    public static boolean inMaskGroupA(short index)
    {
        int index5 = getCode(index);
        int flagMask = (1 << index5) & 0xF0;
        return (flagMask != 0);
    }

    /**
     * 0x452 has bits 1, 4, 6 and 10 set. Java uses only the low 5 bits of an int shift count, so a
     * value of 33 tests like 1.
     */
    public static boolean isInSet(byte value)
    {
        return ((1 << value) & 0x452) != 0;
    }

    /**
     * The result stays in 0 to 31, so the shifts in the group tests never wrap.
     */
    public static byte getCode(short index)
    {
        return (byte) (CharTable.CHAR_PROPERTIES[index] & MASK_31);
    }

    /**
     * Every mask in MASK_TABLE is below 0x40000, so any bit of 18 or more tests false.
     */
    public static boolean hasBitInTable(boolean second, byte index, byte bit)
    {
        if (!second)
        {
            return (CharTable.MASK_TABLE[index][0] & (1L << bit)) != 0;
        }
        return (CharTable.MASK_TABLE[index][1] & (1L << bit)) != 0;
    }

    /**
     * Example: TYPE_MASKS[9] is 0x400, so only bit 10 tests true for it.
     */
    public static boolean hasBit(byte index, byte bit)
    {
        return (CharTable.TYPE_MASKS[index] & (1L << bit)) != 0;
    }

    /**
     * Bounds CHAR_PROPERTIES only; MASK_TABLE and TYPE_MASKS are shorter, so an index valid here
     * can still overrun them.
     */
    public static boolean isValidIndex(short index)
    {
        return index >= 0 && index < CharTable.CHAR_PROPERTIES.length;
    }

}

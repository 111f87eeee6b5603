/*
 * Holds one resource: its index, six integers copied from the Annotation type imported from
 * another package (not the Annotation class of this package), a name, an optional alternate name
 * and a byte array. The public getters expose the integers as left, top, right, bottom and style.
 * getDisplayName and setName both prefer the alternate name when one exists.
 */
package com.g.a.layout;

import com.norronex.reader.format.record.layout.Annotation;

public class Resource {
    private static final int FLAG_NONE           = 0;
    public static final int  FLAG_1             = 1;
    public static final int  FLAG_2             = 2;

    public static final int  FLAG_4         = 4;


    private static final int FLAG_8     = 8;
    private static final int FLAG_16    = 16;
    private static final int FLAG_32    = 32;
    static final int         MASK_127   = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_16 + FLAG_32 + 64;
    private static final int MASK_63    = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_16 + FLAG_32;
    private static final int MASK_54    = FLAG_2 + FLAG_4 + FLAG_16 + FLAG_32;
    public static final int  FLAG_64    = 64;

    public static final int  FLAG_256  = 256;
    static final int         FLAG_16384  = 16384;
    private static final int         FLAG_32768  = 32768;
    /**
     * 1 + 2 + 4 + 256 = 263; isValidFlags accepts only values with no other bit set.
     */
    private static final int MASK_263   = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_256;
    static final int NIBBLE_MASK    = 0x0F;
    static final int SCALE_32    = 32;

    static final int         LOW_NIBBLE_MASK = 0xf;

    private final int         uniqueId;
    private final int         sortKey;
    private final int         groupCode;
    private final int         width;
    private final int         height;
    private final int         length;
    private final int         offset;
    private String            name;
    private String            altName;
    private final byte[]      data;

    Resource(int index, Annotation mRes, String resourceName,
            String alternateName, byte[] bytes) {
        super();
        uniqueId = index;
        sortKey = mRes.getSortKey();
        groupCode = mRes.getGroupCode();
        width = mRes.getWidth();
        height = mRes.getHeight();
        length = mRes.getLength();
        offset = mRes.getOffset();
        name = resourceName;
        altName = alternateName;
        data = bytes;
    }

    int getIndex() {
        return uniqueId;
    }

    byte[] getData() {
        return data;
    }

    public int getLeft() {
        return sortKey;
    }

    public int getTop() {
        return groupCode;
    }

    public int getRight() {
        return width;
    }

    public int getBottom() {
        return height;
    }

    public int getStyle() {
        return length;
    }

    int getColorCode() {
        return offset;
    }

    // reorders the packed color bytes into an RGB value, white when not applicable
    int getRgbColor() {
        if (length != 4) {
            return 0xffffff;
        }
        // The low nibble must be all ones; 0xAABBCC0E, for example, returns 0xffffff.
        if ((offset & LOW_NIBBLE_MASK) != LOW_NIBBLE_MASK) {
            return 0xffffff;
        }
        // Returns the top three bytes in reverse order and drops the low byte, so 0xAABBCC0F gives
        // 0xCCBBAA.
        return ((offset & 0xff000000) >>> 24) | ((offset & 0xff0000) >>> 8)
                | ((offset & 0xff00) << 8);
    }

    /**
     * 5 (1 + 4) and 0 pass; 8 and 512 fail because those bits lie outside the mask.
     */
    static boolean isValidFlags(int styleObject) {
        return (MASK_263 & styleObject) == styleObject;
    }

    String getName() {
        return name;
    }

    String getAltName() {
        return altName;
    }

    public String getDisplayName() {
        return altName != null ? altName : name;
    }

    /**
     * Renames whichever name getDisplayName shows: the alternate name when it is not null,
     * otherwise the primary name.
     */
    void setName(String resname) {
        if (altName != null) {
            altName = resname;
        } else {
            name = resname;
        }
    }
}

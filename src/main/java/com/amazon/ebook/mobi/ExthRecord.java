/*
 * Holds one metadata record: an int type plus either text or raw bytes, with binary telling which
 * form it was created or read as. Records from the String constructor have no data until
 * ExthHeader.buildBytes encodes it, while records read by ExthHeader keep their bytes and, for
 * text types, the decoded string too.
 */
package com.amazon.ebook.mobi;

public class ExthRecord
{
    /**
     * Type codes as stored in each record's type field; ExthHeader.readRecord decodes a fixed list
     * of these and the 500 to 599 range as text and keeps all others as bytes.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_99 = 99;

    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_102 = 102;
    public static final int TYPE_103 = 103;
    public static final int TYPE_104 = 104;
    public static final int TYPE_105 = 105;
    public static final int TYPE_106 = 106;
    public static final int TYPE_107 = 107;
    public static final int TYPE_108 = 108;
    public static final int TYPE_109 = 109;
    public static final int TYPE_110 = 110;
    public static final int TYPE_111 = 111;
    public static final int TYPE_112 = 112;
    public static final int TYPE_113 = 113;
    public static final int TYPE_114 = 114;
    public static final int TYPE_115 = 115;
    public static final int TYPE_116 = 116;

    public static final int TYPE_200 = 200;
    public static final int TYPE_201 = 201;
    public static final int TYPE_202 = 202;
    public static final int TYPE_203 = 203;
    public static final int TYPE_204 = 204;
    public static final int TYPE_205 = 205;
    public static final int TYPE_206 = 206;
    public static final int TYPE_207 = 207;
    public static final int TYPE_208 = 208;
    public static final int TYPE_209 = 209;

    public static final int TYPE_300 = 300;

    public static final int TYPE_400 = 400;

    public static final int TYPE_499 = 499;

    public static final int TYPE_500 = 500;
    public static final int TYPE_501 = 501;
    public static final int TYPE_502 = 502;
    public static final int TYPE_503 = 503;
    public static final int TYPE_504 = 504;
    public static final int TYPE_599 = 599;

    /**
     * Public and written directly by ExthHeader.readRecord, which marks byte-constructed records
     * of text types as text.
     */
    public boolean binary;
    public String text;
    /**
     * For text records this stays null until ExthHeader.buildBytes fills it with the encoded
     * string.
     */
    public byte[] data;
    private int type;

    public ExthRecord(final String text, final int type)
    {
        this.text = text;
        binary = false;
        this.type = type;
    }

    public ExthRecord(final byte[] data, final int type)
    {
        this.data = data;
        binary = true;
        this.type = type;
    }
    
    public boolean isBinary()
    {
        return binary;
    }
    
    public int getType()
    {
        return type;
    }
    
    public String getText()
    {
        return text;
    }
    
    public byte[] getData()
    {
        return data;
    }
}

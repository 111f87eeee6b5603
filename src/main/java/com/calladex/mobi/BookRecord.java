package com.calladex.mobi;

public class BookRecord {

	/** Title (EXTH) */
	static final int TYPE_1 = 1;

	/** Author(EXTH) */
	static final int TYPE_2 = 2;

	/** Publisher(EXTH) */
    static final int TYPE_3 = 3;

	/** Extra text */
    static final int TYPE_99 = 99;

	/** multiple Subject records */
	public static final int TYPE_100 = 100;

	/** Description(EXTH) */
	public static final int TYPE_101 = 101;

	/** Imprint(EXTH) */
	public static final int TYPE_102 = 102;

	public static final int TYPE_103 = 103;

	/** ISBN(EXTH) */
	public static final int TYPE_104 = 104;

	/** Subject(EXTH) - single value */
	public static final int TYPE_105 = 105;

	/** PublishingDate(EXTH) */
	public static final int TYPE_106 = 106;

	public static final int TYPE_107 = 107;

	public static final int TYPE_108 = 108;

	public static final int TYPE_109 = 109;

	/** Contributor(EXTH) */
	public static final int TYPE_110 = 110;

	public static final int TYPE_111 = 111;

	public static final int TYPE_112 = 112;

	/** Book Rights(EXTH) */
	public static final int TYPE_113 = 113;

	/** Cover offset */
	public static final int TYPE_114 = 114;

	/** Thumbnail offset */
	public static final int TYPE_115 = 115;

	/** Index record */
	public static final int TYPE_116 = 116;

    static final int TYPE_200 = 200;

    static final int TYPE_201 = 201;

    static final int TYPE_202 = 202;

    static final int TYPE_203 = 203;

    static final int TYPE_204 = 204;

    static final int TYPE_205 = 205;

    static final int TYPE_206 = 206;

    static final int TYPE_207 = 207;

	public static final int TYPE_208 = 208;

	public static final int TYPE_209 = 209;

    static final int TYPE_300 = 300;

	public static final int TYPE_400 = 400;

	public static final int TYPE_499 = 499;

	/** First type of the 500-599 text range */
	public static final int TYPE_500 = 500;

	public static final int TYPE_501 = 501;

	public static final int TYPE_502 = 502;

	public static final int TYPE_503 = 503;

	public static final int TYPE_504 = 504;

	/** Last type of the 500-599 text range */
	public static final int TYPE_599 = 599;

    boolean binary;
    String text;
    byte[] data;
    private int type;

	/**
	 * Initializes a text based record.
	 * @param text baseline string in platform encodes
	 * @param type recordType
	 */
    public BookRecord(String text, int type)
    {
    	this.text = text;
    	this.binary = false;
    	this.type = type;
    }
    
    /**
     * Bytes data consisting of this record.
     * @param data byte representation of this data.
     */

    public BookRecord(byte[] data, int type)
    {
    	this.data = data;
    	this.binary = true;
    	this.type = type;
    }

    /**
     * Determine if record data is binary opaque or text.
     */
	public boolean isBinary()
    {
		return binary;
	}

    /**
     * Return type identified for this record.
     */
	public int getType()
    {
		return type;
	}

    /**
     * Return data as a string. Valid if isBinary() is false.
     */
	public String getText()
    {
		return text;
	}

    /**
     * Return data as binary. Valid if isBinary() is true.
     */
	public byte[] getData()
    {
		return data;
	}

}

package com.amazon.ebook.mobi;

/**
 * The metadata held by the EXTH records, one field per record type; a field left null (or -1 for
 * a number) has no record.
 */
public class BaseRecord
{
    public String type1Text;
    public String type2Text;
    public String type3Text;
    public String[] type100Texts;
    public String type101Text;
    public String type102Text;
    public String type104Text;
    public String type105Text;
    public String type106Text;
    public String type110Text;
    public String type113Text;
    /**
     * -1 marks a numeric field with no record, so a stored value of -1 cannot be told apart from
     * an absent one.
     */
    public int type114Value = -1;
    public int type115Value = -1;
    public int type116Value = -1;
    public int type201Value = -1;
    public int type202Value = -1;
    public int type203Value = -1;
    public String type503Text;
}

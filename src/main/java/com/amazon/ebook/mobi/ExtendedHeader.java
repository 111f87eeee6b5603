/*
 * Extends BaseRecord with public record index, offset and count fields, each starting at -1.
 */
package com.amazon.ebook.mobi;

public class ExtendedHeader extends BaseRecord
{
    public int recordIndex = -1;
    public int recordOffset = -1;
    public int recordCount = -1;
}

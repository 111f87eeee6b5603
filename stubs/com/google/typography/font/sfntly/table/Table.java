/* Stand-in for sfntly (not served here): one table of a font, by its bytes. */
package com.google.typography.font.sfntly.table;

import com.google.typography.font.sfntly.data.ReadableFontData;

public class Table {

    protected final ReadableFontData data;

    public Table(ReadableFontData data) {
        this.data = data;
    }

    public ReadableFontData readFontData() {
        return data;
    }
}

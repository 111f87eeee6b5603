/* Stand-in for sfntly (not served here): the TrueType glyf table. */
package com.google.typography.font.sfntly.table.truetype;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;

public final class GlyphTable extends Table {

    public GlyphTable(ReadableFontData data) {
        super(data);
    }
}

/* Stand-in for sfntly (not served here): the TrueType loca table. */
package com.google.typography.font.sfntly.table.truetype;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;

public final class LocaTable extends Table {

    public LocaTable(ReadableFontData data) {
        super(data);
    }
}

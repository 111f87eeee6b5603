/* Stand-in for sfntly (not served here): the cmap table, whose subtables it iterates. */
package com.google.typography.font.sfntly.table.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;

public final class CMapTable extends Table implements Iterable<CMap> {

    public CMapTable(ReadableFontData data) {
        super(data);
    }

    @Override
    public Iterator<CMap> iterator() {
        List<CMap> cmaps = new ArrayList<>();
        int count = data.readUShort(2);
        for (int i = 0; i < count; i++) {
            int offset = data.readULongAsInt(4 + 8 * i + 4);
            int format = data.readUShort(offset);
            // Formats 0 to 6 give a 16-bit length after the format, later ones a 32-bit one
            // (format 14 right after the format, the others after a reserved field).
            int length = format < 8 ? data.readUShort(offset + 2)
                    : format == 14 ? data.readULongAsInt(offset + 2) : data.readULongAsInt(offset + 4);
            cmaps.add(new CMap(data.slice(offset, length)));
        }
        return cmaps.iterator();
    }
}

/* Stand-in for sfntly (not served here): one font of an SFNT file, by its table directory. */
package com.google.typography.font.sfntly;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.NameTable;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;

/**
 * Maps each tag of the directory at offset to its table; only cmap, name, glyf and loca get typed
 * tables, where sfntly types many more, such as head.
 */
public final class Font {

    private final Map<Integer, Table> tables = new HashMap<>();

    Font(byte[] data, int offset) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data);
        int count = in.getShort(offset + 4) & 0xFFFF;
        for (int i = 0; i < count; i++) {
            int record = offset + 12 + 16 * i;
            int tag = in.getInt(record);
            int start = in.getInt(record + 8);
            int length = in.getInt(record + 12);
            if (start < 0 || length < 0 || start + length > data.length) {
                throw new IOException("Table outside the font file");
            }
            ReadableFontData tableData = new ReadableFontData(data, start, length);
            tables.put(tag, tag == Tag.cmap ? new CMapTable(tableData)
                    : tag == Tag.name ? new NameTable(tableData)
                    : tag == Tag.glyf ? new GlyphTable(tableData)
                    : tag == Tag.loca ? new LocaTable(tableData)
                    : new Table(tableData));
        }
    }

    public Table getTable(int tag) {
        return tables.get(tag);
    }

    public boolean hasTable(int tag) {
        return tables.containsKey(tag);
    }
}

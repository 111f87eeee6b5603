/* Stand-in for sfntly (not served here): one subtable of the cmap table; for formats 0 and 4 it
 * iterates the character codes it maps. */
package com.google.typography.font.sfntly.table.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;

/**
 * Iterates the character codes of format 0 and 4 subtables only.
 */
public final class CMap extends Table implements Iterable<Integer> {

    CMap(ReadableFontData data) {
        super(data);
    }

    public int format() {
        return data.readUShort(0);
    }

    @Override
    public Iterator<Integer> iterator() {
        List<Integer> codes = new ArrayList<>();
        if (format() == 0) {
            for (int code = 0; code < 256; code++) {
                codes.add(code);
            }
        } else if (format() == 4) {
            int segments = data.readUShort(6) / 2;
            for (int segment = 0; segment < segments; segment++) {
                int end = data.readUShort(14 + 2 * segment);
                int start = data.readUShort(16 + 2 * segments + 2 * segment);
                for (int code = start; code <= end && code != 0xFFFF; code++) {
                    codes.add(code);
                }
            }
        } else {
            // sfntly iterates other formats too, such as 12.
            throw new UnsupportedOperationException("Code points of cmap format " + format());
        }
        return codes.iterator();
    }
}

/* Stand-in for sfntly (not served here): the name table, whose entries it iterates. */
package com.google.typography.font.sfntly.table.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;

/**
 * Slices each record's string out of the storage area; entries hold only those bytes, without
 * sfntly's platform, encoding, language and name ids.
 */
public final class NameTable extends Table implements Iterable<NameTable.NameEntry> {

    public NameTable(ReadableFontData data) {
        super(data);
    }

    @Override
    public Iterator<NameEntry> iterator() {
        List<NameEntry> entries = new ArrayList<>();
        int count = data.readUShort(2);
        int strings = data.readUShort(4);
        for (int i = 0; i < count; i++) {
            int record = 6 + 12 * i;
            entries.add(new NameEntry(data.slice(strings + data.readUShort(record + 10), data.readUShort(record + 8))));
        }
        return entries.iterator();
    }

    public static final class NameEntry {
        private final ReadableFontData bytes;

        NameEntry(ReadableFontData bytes) {
            this.bytes = bytes;
        }

        public byte[] nameAsBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                bytes.copyTo(out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }
    }
}

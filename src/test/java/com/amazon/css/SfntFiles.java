/*
 * Builds a minimal sfnt font in memory and writes it to a file: a 12-byte header, one 16-byte
 * directory record per tag, then a format 0 name table. Every record points at the same offset
 * just past the directory, and only a record tagged "name" gets a non-zero length, so every other
 * table is empty. The name table is built first because its length goes into the records.
 */
package com.amazon.css;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes small sfnt font files for the font tools' tests: a table directory and a format 0 name table. */
final class SfntFiles
{
    private SfntFiles()
    {
    }

    /** A font whose directory lists the given tags; a "name" tag gets a name table of Windows Unicode names, indexed by name id. */
    static Path write(final Path file, final int version, final String[] names, final String... tags) throws IOException
    {
        final byte[] nameTable = nameTable(names);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(version);
        out.writeShort(tags.length);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // The header takes 12 bytes and each record 16, so with the tags "head" and "name" the
        // data starts at 12 + 32 = 44.
        final int dataStart = 12 + 16 * tags.length;
        for (final String tag : tags) {
            // Each tag must be four ASCII characters, or a record stops being 16 bytes and
            // dataStart no longer matches.
            out.write(tag.getBytes(StandardCharsets.US_ASCII));
            out.writeInt(0);
            out.writeInt(dataStart);
            out.writeInt(tag.equals("name") ? nameTable.length : 0);
        }
        out.write(nameTable);
        Files.write(file, bytes.toByteArray());
        return file;
    }

    private static byte[] nameTable(final String[] names) throws IOException
    {
        final ByteArrayOutputStream strings = new ByteArrayOutputStream();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        int count = 0;
        for (final String name : names) {
            // A null entry adds no record but keeps its index, so {null, "Fam"} gives one record
            // with name id 1.
            count += name == null ? 0 : 1;
        }
        out.writeShort(0);
        out.writeShort(count);
        // Strings begin after the 6-byte header and 12 bytes per record: 30 for two names.
        out.writeShort(6 + 12 * count);
        for (int id = 0; id < names.length; id++) {
            if (names[id] != null) {
                final byte[] text = names[id].getBytes(StandardCharsets.UTF_16BE);
                out.writeShort(3);
                out.writeShort(1);
                out.writeShort(0x409);
                out.writeShort(id);
                out.writeShort(text.length);
                // The offset is relative to the string storage and is taken before the text is
                // appended, so the first name gets 0.
                out.writeShort(strings.size());
                strings.write(text);
            }
        }
        out.write(strings.toByteArray());
        return bytes.toByteArray();
    }
}

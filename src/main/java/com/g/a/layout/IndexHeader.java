/*
 * Describes one index to open: the name passed to PdbStore.openReader, its display title, a start
 * record, packed count and size words, and the key fields that select exact or filtered lookup. It
 * is either built directly or read back from a stream in exactly the order write emits.
 * IndexManager.open reads its fields, and IndexItem keeps one per entry. Any "%key" in the
 * resolved name is replaced by keyValue when the object is built.
 */
package com.g.a.layout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IndexHeader
{
    static final int MODE_DEFAULT = 0; /* index at startOffset unless
                                          a keyName is given */
    static final int MODE_RANGE = 1; /* entries filtered by keyValue */
    static final int MODE_EXACT = 2; /* index found by searchKey */

    final String title;
    final String indexName;
    final int startOffset;
    final int packedCounts;
    final int packedSizes;
    final String keyName;
    final String searchKey;
    final String keyValue; /* replaces %key in the resolved name */
    final String resolvedName; /* search name with key resolved
                                  (e.g: %key replaced) */
    final String extraInfo;
    final int matchMode;

    IndexHeader(String indexName,
            String title,
            int startOffset,
            int packedCounts,
            int packedSizes,
            String keyName,
            String searchKey,
            String keyValue,
            String resolvedName,
            String extraInfo,
            int matchMode)
    {
        this.indexName = indexName;
        this.title = title;
        this.keyName = keyName;
        this.searchKey = searchKey;
        this.keyValue = keyValue;
        // keyValue must already be assigned here, because resolveKey reads the keyValue field;
        // resolving before that assignment would leave "%key" unreplaced.
        this.resolvedName = resolveKey(resolvedName);
        this.extraInfo = extraInfo;
        this.startOffset = startOffset;
        this.packedCounts = packedCounts;
        this.packedSizes = packedSizes;
        this.matchMode = matchMode;
    }

    /**
     * Field order must match write exactly. A null keyName or searchKey is written as an empty
     * string and reads back as an empty string.
     */
    IndexHeader(InputStream is) throws IOException
    {
        DataInputStream dis = new DataInputStream(is);
        indexName = dis.readUTF();
        title = dis.readUTF();
        keyName = dis.readUTF();
        searchKey = dis.readUTF();
        keyValue = dis.readUTF();
        // Same ordering rule as the other constructor: keyValue is read before the resolved name,
        // so resolveKey can see it.
        resolvedName = resolveKey(dis.readUTF());
        extraInfo = dis.readUTF();
        startOffset = dis.readInt();
        packedCounts = dis.readInt();
        packedSizes = dis.readInt();
        matchMode = dis.readInt();
    }

    /**
     * The output is seven length-prefixed UTF strings followed by four ints. writeUTF stores a
     * 16-bit byte count, so a string whose modified UTF-8 form exceeds 65535 bytes makes it throw
     * UTFDataFormatException.
     */
    void write(OutputStream os) throws IOException
    {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeUTF(indexName);
        dos.writeUTF(title);
        dos.writeUTF(keyName == null ? "" : keyName);
        dos.writeUTF(searchKey == null ? "" : searchKey);
        dos.writeUTF(keyValue);
        dos.writeUTF(resolvedName);
        dos.writeUTF(extraInfo);
        dos.writeInt(startOffset);
        dos.writeInt(packedCounts);
        dos.writeInt(packedSizes);
        dos.writeInt(matchMode);
    }

    public String getResolvedName()
    {
        return resolvedName;
    }

    boolean isExact()
    {
        return matchMode == MODE_EXACT;
    }

    /**
     * Replaces each case-insensitive "%key" with keyValue; for example "Words %KEY" with keyValue
     * "fr" becomes "Words fr". When keyValue or the name is null or empty, the input is returned
     * unchanged.
     */
    private String resolveKey(String resolvedName)
    {
        String key;
        String result = resolvedName;

        if (keyValue == null || keyValue.equals("") || resolvedName == null
                || resolvedName.equals(""))
        {
            return result;
        }

        key = "%key";
        int i = 0;

        do
        {
            // Only the comparison is upper-cased; the value is spliced into the original-case
            // text, and the next search starts at i, the start of the inserted value.
            i = result.toUpperCase().indexOf(key.toUpperCase(), i);
            if (i != -1)
            {
                result = result.substring(0, i)
                        + keyValue
                        + result.substring(i + key.length(), result.length());
            }
        }
        while (i != -1);

        return result;
    }
}

package com.norronex.reader.format.record.layout;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/** This class contains the logic to store all annotation info */
public class Annotation {

    /**
     * The first six fields are the core record, always present in parsed data; the ones after them
     * may be absent and stay UNSET_VALUE.
     */
    private final int sortKey;
    private final int groupCode;
    private final int width;
    private final int height;
    private final int offset;
    private final int length;
    private int lineCount = UNSET_VALUE;
    private int rank = UNSET_VALUE;
    private int weight = UNSET_VALUE;
    private int flags = UNSET_VALUE;
    private int depth = UNSET_VALUE;
    private int cursor = UNSET_VALUE;
    private int revision = UNSET_VALUE;
    /**
     * Extra bytes after the fixed fields; empty unless the parsed data carries more than the
     * 60-byte header.
     */
    private byte[] payload = new byte[0];

    private static final int UNSET_VALUE = -1;
    public static final int MAGIC_NUMBER = 0x424B4D4B;
    /**
     * Fifteen 4-byte ints (magic, size and thirteen fields) make 60 bytes; the stored size field
     * excludes the first 8 of them.
     */
    private static final int HEADER_SIZE = 60;

    /**
     * Create a new annotation.
     *
     * @param sortKey   the sort key
     * @param groupCode the group code
     * @param width     the width
     * @param height    the height
     * @param offset    the offset
     * @param length    the length
     */
    public Annotation(int sortKey, int groupCode, int width, int height, int offset, int length) {
        this.sortKey = sortKey;
        this.groupCode = groupCode;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Create an annotation from the given byte data.
     *
     * @param data the byte data
     *
     * @throws AnnotationException if the Annotation data is corrupted
     */
    public Annotation(byte[] data) throws AnnotationException {
        ByteReader reader;
        try {
            // Every field is read as a big-endian int, matching what toBytes writes.
            reader = new ByteReader(data, true);
            int magic = reader.readInt();

            if (magic != MAGIC_NUMBER) {
                throw new AnnotationException("Not an annotation");
            }

            int headerSize = reader.readInt();
            // A size other than 52 or a total length other than 60 is only logged; parsing goes
            // on.
            if (headerSize != HEADER_SIZE - 8 || data.length != HEADER_SIZE) {
                Logger2.log(Logger2.LEVEL_WARN, "mbp not full compatible");
            }

            sortKey = reader.readInt();
            groupCode = reader.readInt();
            width = reader.readInt();
            height = reader.readInt();
            offset = reader.readInt();
            length = reader.readInt();
        } catch (EOFException e) {
            throw new AnnotationException("Annotation corrupted");
        }
        // Data that ends anywhere in this block keeps the fields read so far, leaves the rest at
        // UNSET_VALUE, and still gives a usable annotation.
        try
        {
            lineCount = reader.readInt();
            rank = reader.readInt();
            weight = reader.readInt();
            flags = reader.readInt();
            depth = reader.readInt();
            cursor = reader.readInt();
            revision = reader.readInt();
            // A length of UNSET_VALUE (-1) takes every byte left after the 60-byte header,
            // possibly none.
            payload = reader.readBytes(UNSET_VALUE);//read all
        }
        catch (EOFException e)
        {
            Logger2.log(Logger2.LEVEL_WARN, "mbp not full compatible");
        }
    }

    /**
     * Set the line count of this annotation record.
     * @param lineCount the line count
     */
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    /**
     * Set the rank.
     * @param rank the rank
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Set the weight of this annotation record.
     * @param weight the weight
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Returns the line count.
     * @return the line count
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Returns the rank of this annotation record.
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * Returns the weight of this annotation record.
     * @return the weight
     */
    public int getWeight() {
        return weight;
    }

    /**
     * Returns the flags for this annotation record.
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Returns the depth of this annotation record.
     * @return the depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Returns the cursor of this annotation record.
     * @return the cursor
     */
    public int getCursor() {
        return cursor;
    }

    /**
     * Returns the revision of this annotation record.
     * @return the revision
     */
    public int getRevision() {
        return revision;
    }

    //core annotation
    public int getSortKey() {
        return sortKey;
    }

    public int getGroupCode() {
        return groupCode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the byte representation of this annotation.
     * @return the annotation data
     */
    public byte[] toBytes() {

        //Generate the extended Annotation block
        ByteArrayOutputStream bos = new ByteArrayOutputStream(HEADER_SIZE);
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] block;
        try
        {
            dos.writeInt(MAGIC_NUMBER);
            dos.writeInt(HEADER_SIZE - 8 + payload.length);//size without the magic number and this size field
            dos.writeInt(sortKey);
            dos.writeInt(groupCode);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeInt(offset);
            dos.writeInt(length);
            dos.writeInt(lineCount);
            dos.writeInt(rank);
            dos.writeInt(weight);
            dos.writeInt(flags);
            dos.writeInt(depth);
            dos.writeInt(cursor);
            dos.writeInt(revision);
            // Flushing first keeps the payload behind the fixed fields, since it goes to bos
            // directly and not through dos.
            dos.flush();

            bos.write(payload,0,payload.length);

            block = bos.toByteArray();
        }
        catch (IOException e)
        {
            Logger2.logException(Logger2.LEVEL_WARN, "Write error", e);
            block = null;
        }
        Logger2.logIf(Logger2.LEVEL_ERROR, block.length != (HEADER_SIZE + payload.length), "Size ERROR");

        return block;
    }

    /**
     * Thrown only by the byte-array constructor, when the magic number differs or a core field is
     * cut short.
     */
    public static class AnnotationException extends Exception {

        AnnotationException(String message) {
            super(message);
        }
    }
}

/*
 * Buffers analytics events in memory and packs them into one gzip-compressed binary block. Each
 * public write method validates its arguments, then calls writeHeader to count the event and
 * record its type, timestamp delta and optional metadata. It then appends string-table indexes,
 * positions and numbers to the event byte buffer, and booleans to a separate flag bit stream.
 * Strings are interned into per-category tables, and timestamps and positions are stored as deltas
 * from the previous event. readBlock serialises the session header, every table, the flag bits and
 * the event bytes, while writeFlag or writeRecord clear all of this state for the next batch.
 */
package com.amazon.R.analytics;

import com.amazon.R.analytics.config.StringLists;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes a set of events into a memory buffer using a compact binary format.
 */
public class BinaryEventWriter implements BinaryRecordWriter
{
    public static final int FORMAT_VERSION = 3;

    /**
     * Event type codes passed to writeHeader, which records them in the flag bit stream with
     * writeBitRun; a reader must map the same numbers back to event layouts.
     */
    public static final int EVENT_CONTEXT = 0;

    public static final int EVENT_ACTION = 1;

    public static final int EVENT_CONTEXT_TIMESTAMP = 2;

    public static final int EVENT_SPAN_TYPED = 3;

    public static final int EVENT_CONTEXT_PAIR = 4;

    public static final int EVENT_METADATA = 5;

    public static final int EVENT_SETTING_BOOL = 6;

    public static final int EVENT_SETTING_INT = 7;

    public static final int EVENT_SETTING_STRING = 8;

    public static final int EVENT_ACTION_SPAN = 9;

    public static final int EVENT_AUX_CONTENT = 10;

    public static final int EVENT_POINT = 11;

    public static final int EVENT_CONTENT = 12;

    /**
     * Block kind codes; readBlock and getSize use only KIND_SPAN_ONLY, written as the uncompressed
     * leading varint of each block.
     */
    public static final int KIND_CONTEXT_ONLY = 0;

    public static final int KIND_ACTION_ONLY = 1;

    public static final int KIND_TIMESTAMP_ONLY = 2;

    public static final int KIND_SPAN_ONLY = 3;

    /**
     * Taken from StringLists.version and written into every block, so a reader can tell which
     * preset string lists seeded the tables.
     */
    private final int schemaVersion;

    /**
     * Per-category string tables: events store the index returned by intern instead of the string,
     * and readBlock writes each table so the indexes can be resolved.
     */
    private final StringTable contextTable;

    private final StringTable pointTypeTable;

    private final StringTable spanTypeTable;

    private final StringTable actionIdTable;

    private final StringTable auxContentTypeTable;

    private final StringTable settingIdTable;

    private final StringTable settingValueTable;

    private final StringTable metadataKeyTable;

    private final StringTable metadataValueTable;

    /**
     * Seeded with no preset strings; it holds the content reference and MIME type strings of
     * EVENT_CONTENT records.
     */
    private final StringTable emptyTable = new StringTable(new String[0]);

    /**
     * Optional; when set it throttles repeated setting events and is cleared on a forced
     * writeFlag.
     */
    private final ThrottleTracker listener;

    /**
     * Reused by each readBlock call and reset at its start, so a returned array is a copy taken
     * before the next call.
     */
    private final ByteArrayOutputStream encodedBuffer = new ByteArrayOutputStream(6000);

    /**
     * Holds the byte-aligned part of all events written since the last reset; eventOutput is its
     * DataOutput view.
     */
    private final ByteArrayOutputStream eventBuffer = new ByteArrayOutputStream(6000);

    private final DataOutput eventOutput = new DataOutputStream(eventBuffer);

    /**
     * Bit stream written alongside eventBuffer for event type codes, timestamp-changed bits,
     * metadata flags and boolean values; a reader must read both streams in step.
     */
    private final BitWriter flagWriter = new BitWriter();

    /**
     * Last timestamp after divideByHundred; -1 means no event yet, so the next header writes an
     * absolute value rather than a delta.
     */
    private long lastTimestamp = -1;

    /**
     * Base for position deltas, shared across all positioned events; -1 means the next position is
     * written absolute.
     */
    private int lastPosition = -1;

    /**
     * Incremented only by writeHeader, so throttled setting calls that return early are not
     * counted.
     */
    private int eventCount = 0;

    private long sessionSequence;

    /**
     * Replaced by a new random id on each writeFlag, or by the caller's id in writeRecord.
     */
    private UniqueId session = UniqueId.randomUuid();

    public BinaryEventWriter(ThrottleTracker listener, StringLists stringLists)
    {
        this.listener = listener;
        // Each table is seeded from the array stored under its key in stringLists.map; the casts
        // expect String[] values.
        schemaVersion = stringLists.version;
        contextTable = new StringTable((String[]) stringLists.map.get("context"));
        pointTypeTable = new StringTable((String[]) stringLists.map.get("pointType"));
        spanTypeTable = new StringTable((String[]) stringLists.map.get("spanType"));
        actionIdTable = new StringTable((String[]) stringLists.map.get("actionID"));
        auxContentTypeTable = new StringTable((String[]) stringLists.map.get("auxContentType"));
        settingIdTable = new StringTable((String[]) stringLists.map.get("settingID"));
        settingValueTable = new StringTable((String[]) stringLists.map.get("settingValue"));
        metadataKeyTable = new StringTable((String[]) stringLists.map.get("metadataKey"));
        metadataValueTable = new StringTable((String[]) stringLists.map.get("metadataValue"));
    }

    @Override
    public synchronized void writeFlag(boolean force)
    {
        // A forced reset also clears the throttle history and restarts the sequence at 0;
        // otherwise the sequence counts up by one per batch.
        if (force) {
            if (listener != null) {
                listener.clear();
            }
            sessionSequence = 0;
        }
        else {
            ++sessionSequence;
        }
        // Every table, buffer and delta base must be reset together, or indexes and deltas in the
        // next block would refer to entries a reader never received.
        contextTable.reset();
        pointTypeTable.reset();
        spanTypeTable.reset();
        actionIdTable.reset();
        auxContentTypeTable.reset();
        settingIdTable.reset();
        settingValueTable.reset();
        metadataKeyTable.reset();
        metadataValueTable.reset();
        emptyTable.reset();
        eventBuffer.reset();
        flagWriter.reset();
        lastTimestamp = -1;
        lastPosition = -1;
        eventCount = 0;
        session = UniqueId.randomUuid();
    }

    @Override
    public synchronized void writeTagged(String context, String type, int position, long millis)
        throws IOException
    {
        writeTaggedWithMap(context, type, position, millis, null);
    }

    @Override
    public synchronized void writeTaggedWithMap(String context, String type, int position,
            long millis, Map metadata) throws IOException
    {
        // All checks run before writeHeader, so a rejected call leaves no partial event in either
        // buffer.
        validateArgs(millis, metadata);
        validateContext(context);
        if (type == null) {
            throw new IllegalArgumentException("Point type cannot be null");
        }
        if (position < 0) {
            throw new IllegalArgumentException("Invalid position " + position);
        }
        writeHeader(EVENT_POINT, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(pointTypeTable, type);
        // Point positions may go backwards relative to the previous event, hence the signed
        // (zig-zag) form.
        writePosition(position, false);
    }

    @Override
    public synchronized void writeCountedTagged(String context, String type, int start, int end,
            long millis) throws IOException
    {
        writeCountedTaggedWithMap(context, type, start, end, millis, null);
    }

    @Override
    public synchronized void writeCountedTaggedWithMap(String context, String type, int start,
            int end, long millis, Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (type == null) {
            throw new IllegalArgumentException("Span type cannot be null");
        }
        // Rejecting end < start is what lets the end be stored as an unsigned delta from start.
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("Invalid position range [" + start + ", " + end
                + "]");
        }
        writeHeader(EVENT_SPAN_TYPED, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(spanTypeTable, type);
        writePosition(start, false);
        // Because start was just stored in lastPosition, this writes end - start; for start 10 and
        // end 14 it writes 4.
        writePosition(end, true);
    }

    @Override
    public synchronized int getSize()
    {
        // Sums the uncompressed size of what readBlock writes, in the same order, so it estimates
        // payload size before gzip; the returned block is compressed and so is not this number in
        // general.
        int size = (VarIntCodec.varIntSize(KIND_SPAN_ONLY)
            + 2 * 8  // Session (2 longs)
            + VarIntCodec.varLongSize(sessionSequence)
            + 8  // timestamp (long)
            + VarIntCodec.varIntSize(schemaVersion)
            + contextTable.encodedSize()
            + pointTypeTable.encodedSize()
            + spanTypeTable.encodedSize()
            + actionIdTable.encodedSize()
            + auxContentTypeTable.encodedSize()
            + settingIdTable.encodedSize()
            + settingValueTable.encodedSize()
            + metadataKeyTable.encodedSize()
            + metadataValueTable.encodedSize()
            + emptyTable.encodedSize()
            + VarIntCodec.varIntSize(eventCount)
            + VarIntCodec.varIntSize(flagWriter.getSize()) + flagWriter.getSize()
            + eventBuffer.size());
        return size;
    }

    @Override
    public synchronized boolean hasData()
    {
        // True once any event header has been written since the last reset.
        return eventCount > 0;
    }

    @Override
    public synchronized void writeNamedLong(String context, long millis) throws IOException
    {
        writeNamedLongWithMap(context, millis, null);
    }

    @Override
    public synchronized void writeNamedLongWithMap(String context, long millis,
            Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        // Carries only the context index; the event type code tells it apart from EVENT_CONTEXT.
        writeHeader(EVENT_CONTEXT_TIMESTAMP, millis, metadata);
        writeStringRef(contextTable, context);
    }

    @Override
    public synchronized void writeTypedRecord(ContentType type, String reference, String mimeType,
            final int width, final int height, final int length, long millis) throws IOException
    {
        writeTypedRecordWithMap(type, reference, mimeType, width, height, length, millis, null);
    }

    @Override
    public synchronized void writeTypedRecordWithMap(ContentType type, String reference,
            String mimeType, final int width, final int height, final int length, long millis,
            Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        if (type == null) {
            throw new IllegalArgumentException("Content type cannot be null");
        }
        writeHeader(EVENT_CONTENT, millis, metadata);
        // The content type is written as a single raw byte from its code field; there is no
        // context in this event.
        eventOutput.writeByte(type.code);
        writeStringRef(emptyTable, reference);
        writeStringRef(emptyTable, mimeType);
        // Zig-zag varints keep small values short even if negative.
        VarIntCodec.writeZigZagInt(eventOutput, width);
        VarIntCodec.writeZigZagInt(eventOutput, height);
        VarIntCodec.writeZigZagInt(eventOutput, length);
    }

    @Override
    public synchronized void writeStringPair(String context1, String context2, long millis)
        throws IOException
    {
        writeStringPairWithMap(context1, context2, millis, null);
    }

    @Override
    public synchronized void writeStringPairWithMap(String context1, String context2,
            long millis, Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context1);
        validateContext(context2);
        writeHeader(EVENT_CONTEXT_PAIR, millis, metadata);
        // Both contexts share contextTable, so a repeated string costs one table entry.
        writeStringRef(contextTable, context1);
        writeStringRef(contextTable, context2);
    }

    @Override
    public synchronized void writeRef(String context, String id, long millis) throws IOException
    {
        writeRefWithMap(context, id, millis, null);
    }

    @Override
    public synchronized void writeRefWithMap(String context, String id, long millis,
            Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (id == null) {
            throw new IllegalArgumentException("Action ID cannot be null");
        }
        writeHeader(EVENT_ACTION, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(actionIdTable, id);
    }

    @Override
    public synchronized void writeCountedRef(String context, String id, int start, int end,
            long millis) throws IOException
    {
        writeCountedRefWithMap(context, id, start, end, millis, null);
    }

    @Override
    public synchronized void writeCountedRefWithMap(String context, String id, int start,
            int end, long millis, Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (id == null) {
            throw new IllegalArgumentException("Action ID cannot be null");
        }
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("Invalid position range [" + start + ", " + end
                + "]");
        }
        // Same layout as a typed span but indexed through actionIdTable instead of spanTypeTable.
        writeHeader(EVENT_ACTION_SPAN, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(actionIdTable, id);
        writePosition(start, false);
        writePosition(end, true);
    }

    @Override
    public synchronized void writeFlags(String reference, boolean one, boolean two, boolean three,
            boolean four, long millis) throws IOException
    {
        writeFlagsWithMap(reference, one, two, three, four, millis, null);
    }

    @Override
    public synchronized void writeFlagsWithMap(String reference, boolean one, boolean two,
            boolean three, boolean four, long millis, Map metadata)
        throws IOException
    {
        validateArgs(millis, metadata);
        if (reference == null) {
            throw new IllegalArgumentException("auxContentType cannot be null");
        }
        writeHeader(EVENT_AUX_CONTENT, millis, metadata);
        writeStringRef(auxContentTypeTable, reference);
        // The four booleans go into the flag bit stream, not eventBuffer, in the order one, two,
        // three, four.
        flagWriter.writeBit(one);
        flagWriter.writeBit(two);
        flagWriter.writeBit(three);
        flagWriter.writeBit(four);
    }

    @Override
    public synchronized void writeMapRecord(String context, Map metadata,
            long millis) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        // Here metadata is the payload itself, so it must be present; writeHeader encodes it like
        // any other event's metadata.
        if (metadata == null) {
            throw new IllegalArgumentException("metadata cannot be null");
        }
        writeHeader(EVENT_METADATA, millis, metadata);
        writeStringRef(contextTable, context);
    }

    @Override
    public synchronized void writeFlaggedPair(String context, String name, boolean value,
            boolean override, long millis) throws IOException
    {
        writeFlaggedPairWithMap(context, name, value, override, millis, null);
    }

    @Override
    public synchronized void writeFlaggedPairWithMap(String context, String name, boolean value,
            boolean override, long millis, Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (name == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        // Unless override is set, a setting seen recently for this context and name is dropped
        // without writing or counting an event; accepted calls are recorded first.
        if (listener != null) {
            if (!override && listener.isRecent(context, name, millis)) {
                return;
            }
            listener.record(context, name, millis);
        }
        writeHeader(EVENT_SETTING_BOOL, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(settingIdTable, name);
        flagWriter.writeBit(value);
        // The override bit is stored too, so a reader can tell forced settings from throttled
        // ones.
        flagWriter.writeBit(override);
    }

    @Override
    public synchronized void writeIndexedFlag(String context, String name, int value,
            boolean override, long millis) throws IOException
    {
        writeIndexedFlagWithMap(context, name, value, override, millis, null);
    }

    @Override
    public synchronized void writeIndexedFlagWithMap(String context, String name, int value,
            boolean override, long millis, Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (name == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        if (listener != null) {
            if (!override && listener.isRecent(context, name, millis)) {
                return;
            }
            listener.record(context, name, millis);
        }
        writeHeader(EVENT_SETTING_INT, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(settingIdTable, name);
        // The integer setting value goes in the byte stream and the override bit in the flag
        // stream.
        VarIntCodec.writeZigZagInt(eventOutput, value);
        flagWriter.writeBit(override);
    }

    @Override
    public synchronized void writeTripleFlag(String context, String name, String value,
            boolean override, long millis) throws IOException
    {
        writeTripleFlagWithMap(context, name, value, override, millis, null);
    }

    @Override
    public synchronized void writeTripleFlagWithMap(String context, String settingId,
            String setting, boolean override, long millis, Map metadata)
        throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        if (settingId == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        if (listener != null) {
            if (!override && listener.isRecent(context, settingId, millis)) {
                return;
            }
            listener.record(context, settingId, millis);
        }
        writeHeader(EVENT_SETTING_STRING, millis, metadata);
        writeStringRef(contextTable, context);
        writeStringRef(settingIdTable, settingId);
        // The string value is interned into its own table, separate from setting IDs.
        writeStringRef(settingValueTable, setting);
        flagWriter.writeBit(override);
    }

    @Override
    public synchronized void writeRecord(UniqueId sessionId, long sequence, boolean force)
    {
        // writeFlag assigns a random session and adjusts the sequence, which are then replaced by
        // the caller's values.
        writeFlag(force);
        session = sessionId;
        sessionSequence = sequence;
    }

    @Override
    public synchronized void writeLongValue(String context, long millis) throws IOException
    {
        writeLongValueWithMap(context, millis, null);
    }

    @Override
    public synchronized void writeLongValueWithMap(String context, long millis,
            Map metadata) throws IOException
    {
        validateArgs(millis, metadata);
        validateContext(context);
        writeHeader(EVENT_CONTEXT, millis, metadata);
        writeStringRef(contextTable, context);
    }

    @Override
    public synchronized byte[] readBlock(long millis) throws IOException
    {
        // Does not reset any event state; the same data stays buffered until writeFlag or
        // writeRecord is called.
        if (millis < 0) {
            throw new IllegalArgumentException("Timestamps cannot be negative: " + millis);
        }
        encodedBuffer.reset();
        // The kind code sits outside the gzip stream so a reader can read it before decompressing.
        VarIntCodec.writeVarInt(new DataOutputStream(encodedBuffer), KIND_SPAN_ONLY);
        GZIPOutputStream gzipper = new GZIPOutputStream(encodedBuffer, 5000);
        DataOutput tableOutput = new DataOutputStream(gzipper);
        tableOutput.writeLong(session.mostSignificantBits);
        tableOutput.writeLong(session.leastSignificantBits);
        VarIntCodec.writeVarLong(tableOutput, sessionSequence);
        // The block timestamp is a full 8-byte long, not a delta.
        tableOutput.writeLong(millis);
        VarIntCodec.writeVarInt(tableOutput, schemaVersion);
        // Table order is fixed and must match the order a reader expects.
        contextTable.writeTo(tableOutput, gzipper);
        pointTypeTable.writeTo(tableOutput, gzipper);
        spanTypeTable.writeTo(tableOutput, gzipper);
        actionIdTable.writeTo(tableOutput, gzipper);
        auxContentTypeTable.writeTo(tableOutput, gzipper);
        settingIdTable.writeTo(tableOutput, gzipper);
        settingValueTable.writeTo(tableOutput, gzipper);
        metadataKeyTable.writeTo(tableOutput, gzipper);
        metadataValueTable.writeTo(tableOutput, gzipper);
        emptyTable.writeTo(tableOutput, gzipper);
        VarIntCodec.writeVarInt(tableOutput, eventCount);
        // The flag bit stream's byte size precedes it so a reader knows where the event bytes
        // begin.
        VarIntCodec.writeVarInt(tableOutput, flagWriter.getSize());
        flagWriter.writeTo(tableOutput, gzipper);
        eventBuffer.writeTo(gzipper);
        // Closing finishes the gzip trailer; without it toByteArray would return a truncated
        // stream.
        gzipper.close();
        return encodedBuffer.toByteArray();
    }

    @Override
    public byte[] readBlockChecked(long millis, boolean partial) throws IOException
    {
        // Delegates to readBlock, which supplies the synchronisation.
        return readBlock(millis);
    }

    private void validateArgs(long millis, Map metadata)
    {
        if (millis < 0) {
            throw new IllegalArgumentException("Timestamps cannot be negative: " + millis);
        }
        // Only values are checked; keys are converted with toString in writeHeader.
        if (metadata != null && metadata.size() > 0) {
            for (Object v : metadata.values()) {
                if (!(v instanceof Integer) && !(v instanceof Long) && !(v instanceof Boolean)
                    && !(v instanceof String)) {
                    throw new IllegalArgumentException("Unsupported type for metadata value: "
                        + v.getClass().getName()
                        + ".  Only Integer, Long, Boolean, and String are supported.");
                }
            }
        }
    }

    private void validateContext(String context)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
    }

    private void writeHeader(int eventType, long millis, Map metadata)
        throws IOException
    {
        // For each event the flag stream gets the type code, a timestamp-changed bit and a
        // metadata-present bit; the byte stream gets a timestamp only when it changed.
        ++eventCount;
        flagWriter.writeBitRun(eventType);
        long hundreds = VarIntCodec.divideByHundred(millis);
        // Example: the previous value is 12 and this one is 15, so bit true and varlong 3 are
        // written; a second event at 15 writes only bit false.
        if (lastTimestamp == -1 || lastTimestamp != hundreds) {
            flagWriter.writeBit(true);
            if (lastTimestamp == -1) {
                VarIntCodec.writeVarLong(eventOutput, hundreds);
            }
            else {
                VarIntCodec.writeVarLong(eventOutput, hundreds - lastTimestamp);
            }
            lastTimestamp = hundreds;
        }
        else {
            flagWriter.writeBit(false);
        }
        // Null and empty metadata both encode as a single false bit.
        if (metadata == null || metadata.size() == 0) {
            flagWriter.writeBit(false);
            return;
        }
        flagWriter.writeBit(true);
        VarIntCodec.writeVarInt(eventOutput, metadata.size());
        // Keys are sorted so equal maps encode the same regardless of iteration order.
        List<String> sortedKeys = new ArrayList<String>(metadata.size());
        for (Object keyObj : metadata.keySet()) {
            sortedKeys.add(keyObj.toString());
        }
        Collections.sort(sortedKeys);
        for (String key : sortedKeys) {
            writeStringRef(metadataKeyTable, key);
            Object value = metadata.get(key);
            // Value type codes are String 0, Boolean 1, Integer 2, Long 3; Boolean values live
            // entirely in the flag stream.
            if (value instanceof Integer) {
                flagWriter.writeBitRun(2);
                VarIntCodec.writeZigZagInt(eventOutput, ((Integer)value).intValue());
                continue;
            }
            if (value instanceof Long) {
                flagWriter.writeBitRun(3);
                VarIntCodec.writeZigZagLong(eventOutput, ((Long)value).longValue());
                continue;
            }
            if (value instanceof Boolean) {
                flagWriter.writeBitRun(1);
                flagWriter.writeBit(((Boolean)value).booleanValue());
                continue;
            }
            if (value instanceof String) {
                flagWriter.writeBitRun(0);
                writeStringRef(metadataValueTable, (String)value);
                continue;
            }
        }
    }

    private void writePosition(int position, boolean inRun) throws IOException
    {
        // Example: with lastPosition 20, a point at 10 writes zig-zag -10, and a following span
        // end at 14 would write 4 unsigned.
        if (lastPosition == -1) {
            VarIntCodec.writeVarInt(eventOutput, position);
        }
        else {
            int diff = position - lastPosition;
            if (inRun) {
                VarIntCodec.writeVarInt(eventOutput, diff);
            }
            else {
                VarIntCodec.writeZigZagInt(eventOutput, diff);
            }
        }
        lastPosition = position;
    }

    private void writeStringRef(StringTable table, String value) throws IOException
    {
        // The event stores only the table index as a varint; the string itself reaches the output
        // when readBlock writes the table.
        int index = table.intern(value);
        VarIntCodec.writeVarInt(eventOutput, index);
    }
}

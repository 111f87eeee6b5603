package com.amazon.R.analytics;

import com.amazon.R.analytics.config.StringLists;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Records analytics events into string-indexed, gzipped blocks. The native client
 * library is loaded when available.
 */
public class AnalyticsRecorder implements BinaryRecordWriter {
    /**
     * Metadata keys are strings while values may be Integer, Long, Boolean or String.
     */
    /** Marker for a record type that indicates this is the default context.
     * The only parameter is an index to the context. */
    public static final int TYPE_CONTEXT = 0;
    /** Marker for a record type that indicates actionable content.
     * Parameters are a context index and an action ID index. */
    public static final int TYPE_ACTION = 1;
    /** Marker for a record type that indicates an event. This marker has a single parameter, an
     * index into the context table. */
    public static final int TYPE_EVENT = 2;
    /** Marker for a record type that has selection data, spanning an interval of
     * the content. This has a context index, a spanType index, a start, and an end. */
    public static final int TYPE_SPAN = 3;
    /** Marker for a record type that has a key/value string context pair. The parameters
     * are two context indexes. */
    public static final int TYPE_CONTEXT_PAIR = 4;
    /** Marker for a record type that has key/value metadata. The parameter
     * is a context index; the map is written with the record header. */
    public static final int TYPE_METADATA = 5;
    /** Marker for a record type that has a use-specific boolean value. This has a context and a
     * settingId, followed by two booleans to indicate value and state. */
    public static final int TYPE_SETTING_BOOLEAN = 6;
    /** Marker for a record type that has a use-specific zig-zagged integer value. This has a context and a
     * settingId, followed by a zig-zagged integer, then a single boolean. */
    public static final int TYPE_SETTING_INT = 7;
    /** Marker for a record type that has a use-specific string value. This has a context, a settingId,
     * a value index, followed by a single boolean. */
    public static final int TYPE_SETTING_STRING = 8;
    /** Marker for a record type that indicates actionable selection content.
     * Parameters are a context index, an action ID index, a start, and an end. */
    public static final int TYPE_ACTION_SPAN = 9;
    /** Marker for a record type that has state flags for some other kind of content.
     * Parameters are an auxContentType index followed by four flags. */
    public static final int TYPE_AUX_CONTENT = 10;
    /** Marker for a record type that indicates tagged (selected) default content.
     * Parameters are a context index, a pointType, and a position */
    public static final int TYPE_POINT = 11;
    /** Marker for a record type that indicates a content field.
     * Parameters are a type byte, an owner and a key string, and three zig-zagged integers. */
    public static final int TYPE_CONTENT = 12;
    
    /** Specifies that a string value will follow the key. */
    public static final int VALUE_STRING = 0;
    /** Specifies that a boolean will follow the key. */
    public static final int VALUE_BOOLEAN = 1;
    /** Specifies that a zig-zagged integer value will follow the key. */
    public static final int VALUE_INT = 2;
    /** Specifies that a zig-zagged long value will follow the key. */
    public static final int VALUE_LONG = 3;
    
    /** Buffer size passed to the native library when the handler gives none. */
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    
    /** Analytics format version. */
    public static final int FORMAT_VERSION = 3;
    
    /**
     * Set only after System.loadLibrary succeeds, and checked before every call to the native
     * hooks so a missing library never raises UnsatisfiedLinkError from them.
     */
    private static boolean nativeLoaded = false;
    private static final String LIBRARY_NAME = "RSAnalyticsClient";

    /**
     * Static and reassigned by every constructor, so the last recorder built decides where uploads
     * go and what buffer size is reported, for all instances.
     */
    private static BytesHandler uploader = null;
    
    private final int configId;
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
     * Starts empty and is not taken from the string lists, so every owner and hash string in a
     * block is sent inline in that block.
     */
    private final StringTable contentTable = new StringTable(new String[0]);
    private final ThrottleTracker throttle;
    /** Keep a working buffer that will be written to a compressed stream. */
    private final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(6000);
    /** Buffer for the encoded record values. */
    private final ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream(6000);
    /**
     * Record bytes go here, while marker runs, timestamp-present bits, metadata bits and boolean
     * fields go to flagWriter; the two streams stay in step only because each record writes them
     * in a fixed order.
     */
    private final DataOutput recordWriter = new DataOutputStream(recordBuffer);
    private final BitWriter flagWriter = new BitWriter();
    /**
     * -1 means no record yet in this block, so the next header writes an absolute timestamp
     * instead of a delta.
     */
    private long lastTimestamp = -1;
    /**
     * -1 means no position yet in this block, so the next position is written absolute; it is
     * shared by point and span records.
     */
    private int lastPosition = -1;
    private int eventCount;
    private long sequenceNumber;
    private UniqueId sessionId = UniqueId.randomUuid();
    
    /**
     * Creates a recorder whose string tables start with the given lists.
     */
    public AnalyticsRecorder(BytesHandler uploader, ThrottleTracker throttle, StringLists strings) {
        // Overwrites the static uploader for every instance, including earlier recorders.
        AnalyticsRecorder.uploader = uploader;
        this.throttle = throttle;
        this.configId = strings.version;
        this.contextTable = new StringTable((String[]) strings.map.get("context"));
        this.pointTypeTable = new StringTable((String[]) strings.map.get("pointType"));
        this.spanTypeTable = new StringTable((String[]) strings.map.get("spanType"));
        this.actionIdTable = new StringTable((String[]) strings.map.get("actionID"));
        this.auxContentTypeTable = new StringTable((String[]) strings.map.get("auxContentType"));
        this.settingIdTable = new StringTable((String[]) strings.map.get("settingID"));
        this.settingValueTable = new StringTable((String[]) strings.map.get("settingValue"));
        this.metadataKeyTable = new StringTable((String[]) strings.map.get("metadataKey"));
        this.metadataValueTable = new StringTable((String[]) strings.map.get("metadataValue"));
        // Comes last so the native library sees the buffer size only after the uploader is set.
        loadNative();
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeFlag(boolean)
     */
    /**
     * Clears the recorded data and starts a new block with a new session ID. A new session
     * also clears the throttle and restarts the sequence number.
     */
    @Override
    public synchronized void writeFlag(boolean newSession) {
        // A new session restarts the sequence at 0 and forgets throttle history; otherwise the
        // block counts on from the last one in the same session.
        if (newSession) {
            if (throttle != null) {
                throttle.clear();
            }
            sequenceNumber = 0;
        } else {
            sequenceNumber++;
        }
        // All tables, buffers and delta bases must reset together, since a block's indexes and
        // deltas only make sense against that block's own tables and first values.
        contextTable.reset();
        pointTypeTable.reset();
        spanTypeTable.reset();
        actionIdTable.reset();
        auxContentTypeTable.reset();
        settingIdTable.reset();
        settingValueTable.reset();
        metadataKeyTable.reset();
        metadataValueTable.reset();
        contentTable.reset();
        recordBuffer.reset();
        flagWriter.reset();
        lastTimestamp = -1;
        lastPosition = -1;
        eventCount = 0;
        // A fresh ID is made even when newSession is false, so each block carries its own session
        // ID unless writeRecord replaces it.
        sessionId = UniqueId.randomUuid();
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTagged(java.lang.String, java.lang.String, int, long)
     */
    @Override
    public synchronized void writeTagged(String context, String pointType, int position, long timestamp) throws IOException {
        writeTaggedWithMap(context, pointType, position, timestamp, null);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTaggedWithMap(java.lang.String, java.lang.String, int, long, java.util.Map)
     */
    @Override
    public synchronized void writeTaggedWithMap(String context, String pointType, int position, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (pointType == null) throw new IllegalArgumentException("Point type cannot be null");
        // Negative positions are rejected because a first position is written as an unsigned
        // varint.
        if (position < 0) throw new IllegalArgumentException("Invalid position " + position);
        writeHeader(TYPE_POINT, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(pointTypeTable, pointType);
        writePosition(position, false);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeCountedTagged(java.lang.String, java.lang.String, int, int, long)
     */
    @Override
    public synchronized void writeCountedTagged(String context, String spanType, int start, int end, long timestamp) throws IOException {
        writeCountedTaggedWithMap(context, spanType, start, end, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeCountedTaggedWithMap(java.lang.String, java.lang.String, int, int, long, java.util.Map)
     */
    @Override
    public synchronized void writeCountedTaggedWithMap(String context, String spanType, int start, int end, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (spanType == null) throw new IllegalArgumentException("Span type cannot be null");
        // end >= start keeps the end delta non-negative, so it can go as an unsigned varint rather
        // than a zig-zag one.
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("Invalid position range [" + start + ", " + end + "]");
        }
        writeHeader(TYPE_SPAN, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(spanTypeTable, spanType);
        writePosition(start, false);
        // The end is stored relative to start, which was just stored, so for start 10 and end 14
        // the delta is 4.
        writePosition(end, true);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#getSize()
     */
    @Override
    public synchronized int getSize() {
        // Must match readBlock field by field: 16 bytes of session ID and 8 bytes of timestamp are
        // fixed; the rest are varints plus the buffers. It is an uncompressed size, before gzip.
        return VarIntCodec.varIntSize(FORMAT_VERSION) + 16 + VarIntCodec.varLongSize(sequenceNumber) + 8 + VarIntCodec.varIntSize(configId)
               + contextTable.encodedSize() + pointTypeTable.encodedSize() + spanTypeTable.encodedSize()
               + actionIdTable.encodedSize() + auxContentTypeTable.encodedSize()
               + settingIdTable.encodedSize() + settingValueTable.encodedSize() + metadataKeyTable.encodedSize()
               + metadataValueTable.encodedSize() + contentTable.encodedSize() + VarIntCodec.varIntSize(eventCount)
               + VarIntCodec.varIntSize(flagWriter.getSize()) + flagWriter.getSize() + recordBuffer.size();
    }

    public static int getBufferSize(){
    	// The handler's length wins if it gives one; otherwise 4096 is used.
    	if(null != AnalyticsRecorder.uploader && null != AnalyticsRecorder.uploader.getLength()){
    		return AnalyticsRecorder.uploader.getLength();
    	}
    	return DEFAULT_BUFFER_SIZE;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#hasData()
     */
    @Override
    public synchronized boolean hasData() {
        return eventCount > 0;
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeNamedLong(java.lang.String, long)
     */
    @Override
    public synchronized void writeNamedLong(String context, long timestamp) throws IOException {
        writeNamedLongWithMap(context, timestamp, null);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeNamedLongWithMap(java.lang.String, long, java.util.Map)
     */
    @Override
    public synchronized void writeNamedLongWithMap(String context, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        writeHeader(TYPE_EVENT, timestamp, metadata);
        writeIndex(contextTable, context);
    }

    private void loadNative() {
        try {
            System.loadLibrary(LIBRARY_NAME);
            nativeLoaded = true;
            // Runs only after the library loaded, since calling a native method without it throws
            // UnsatisfiedLinkError.
            this.a(AnalyticsRecorder.getBufferSize());
        } catch (UnsatisfiedLinkError e) {
            // Recording continues in Java without the native library.
        }
    }

    /**
     * Passes the buffer size to the native library.
     * @param size the number of bytes to devote to the record buffer.
     */
    private native void a(int size);

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTypedRecord(com.amazon.R.analytics.client.ContentType, java.lang.String, java.lang.String, int, int, int, long)
     */
    @Override
    public synchronized void writeTypedRecord(ContentType typeCode, String owner, String hash, int v1, int v2, int v3, long timestamp)
            throws IOException {
        writeTypedRecordWithMap(typeCode, owner, hash, v1, v2, v3, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTypedRecordWithMap(com.amazon.R.analytics.client.ContentType, java.lang.String, java.lang.String, int, int, int, long, java.util.Map)
     */
    @Override
    public synchronized void writeTypedRecordWithMap(ContentType typeCode, String owner, String hash, int v1, int v2, int v3, long timestamp, Map metadata)
            throws IOException {
        validate(timestamp, metadata);
        if (typeCode == null) throw new IllegalArgumentException("Content type cannot be null");
        // The header is written first for every record type; readers rely on marker, time and
        // metadata coming before the record's own fields.
        writeHeader(TYPE_CONTENT, timestamp, metadata);
        recordWriter.writeByte(typeCode.code);
        writeIndex(contentTable, owner);
        // Owner and hash share one table, so a string used as both gets one index.
        writeIndex(contentTable, hash);
        VarIntCodec.writeZigZagInt(recordWriter, v1);
        VarIntCodec.writeZigZagInt(recordWriter, v2);
        VarIntCodec.writeZigZagInt(recordWriter, v3);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeStringPair(java.lang.String, java.lang.String, long)
     */
    @Override
    public synchronized void writeStringPair(String context, String value, long timestamp) throws IOException {
        writeStringPairWithMap(context, value, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeStringPairWithMap(java.lang.String, java.lang.String, long, java.util.Map)
     */
    @Override
    public synchronized void writeStringPairWithMap(String context, String value, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        requireContext(value);
        writeHeader(TYPE_CONTEXT_PAIR, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(contextTable, value);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeRef(java.lang.String, java.lang.String, long)
     */
    @Override
    public synchronized void writeRef(String context, String actionId, long timestamp) throws IOException {
        writeRefWithMap(context, actionId, timestamp, null);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeRefWithMap(java.lang.String, java.lang.String, long, java.util.Map)
     */
    @Override
    public synchronized void writeRefWithMap(String context, String actionId, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (actionId == null) throw new IllegalArgumentException("Action ID cannot be null");
        writeHeader(TYPE_ACTION, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(actionIdTable, actionId);
    }

    /** Native hook called before a block is read. */
    private native void f();

    /**
     * Hands the data to the handler on a new thread.
     * This method should not disturb control flow under any circumstances.
     * @param data is the byte array to upload.
     */
    public static void upload(final byte[] data) {
        // The handler runs on its own thread and failures to start it are swallowed, so upload
        // never blocks or throws into the caller.
        if(null != AnalyticsRecorder.uploader){
            try{
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        AnalyticsRecorder.uploader.handleBytes(data);
                    }
                }).start();
            }catch(Exception e){ /* this upload should not disturb control flow. */ }
        }
    }
    

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeCountedRef(java.lang.String, java.lang.String, int, int, long)
     */
    @Override
    public synchronized void writeCountedRef(String context, String actionId, int start, int end, long timestamp) throws IOException {
        writeCountedRefWithMap(context, actionId, start, end, timestamp, null);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeCountedRefWithMap(java.lang.String, java.lang.String, int, int, long, java.util.Map)
     */
    @Override
    public synchronized void writeCountedRefWithMap(String context, String actionId, int start, int end, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (actionId == null) throw new IllegalArgumentException("Action ID cannot be null");
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("Invalid position range [" + start + ", " + end + "]");
        }
        writeHeader(TYPE_ACTION_SPAN, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(actionIdTable, actionId);
        writePosition(start, false);
        writePosition(end, true);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeFlags(java.lang.String, boolean, boolean, boolean, boolean, long)
     */
    @Override
    public synchronized void writeFlags(String auxContentType, boolean isMuted, boolean userMuted, boolean isEnabled,
                                        boolean spamSuppressed, long timestamp) throws IOException {
        writeFlagsWithMap(auxContentType, isMuted, userMuted, isEnabled, spamSuppressed, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeFlagsWithMap(java.lang.String, boolean, boolean, boolean, boolean, long, java.util.Map)
     */
    @Override
    public synchronized void writeFlagsWithMap(String auxContentType, boolean isMuted, boolean userMuted, boolean isEnabled,
                    boolean spamSuppressed, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        if (auxContentType == null) throw new IllegalArgumentException("auxContentType cannot be null");
        writeHeader(TYPE_AUX_CONTENT, timestamp, metadata);
        writeIndex(auxContentTypeTable, auxContentType);
        flagWriter.writeBit(isMuted);
        flagWriter.writeBit(userMuted);
        flagWriter.writeBit(isEnabled);
        flagWriter.writeBit(spamSuppressed);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeMapRecord(java.lang.String, java.util.Map, long)
     */
    @Override
    public synchronized void writeMapRecord(String context, Map metadata, long timestamp)
            throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        // Unlike other records a metadata record needs a map, since the map is its whole payload.
        if (metadata == null) throw new IllegalArgumentException("metadata cannot be null");
        writeHeader(TYPE_METADATA, timestamp, metadata);
        writeIndex(contextTable, context);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeFlaggedPair(java.lang.String, java.lang.String, boolean, boolean, long)
     */
    @Override
    public synchronized void writeFlaggedPair(String context, String settingId, boolean enabled, boolean suppress, long timestamp) throws IOException {
        writeFlaggedPairWithMap(context, settingId, enabled, suppress, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeFlaggedPairWithMap(java.lang.String, java.lang.String, boolean, boolean, long, java.util.Map)
     */
    @Override
    public synchronized void writeFlaggedPairWithMap(String context, String settingId, boolean enabled, boolean suppress, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (settingId == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        // Throttle only the non-suppressed case
        if (null != throttle) {
            // A suppressed setting is always written and restarts the window; an unsuppressed one
            // is dropped if the same context and setting was recorded within the window.
            if (suppress || !throttle.isRecent(context, settingId, timestamp)) {
                throttle.record(context, settingId, timestamp);
            } else return;
        }
        writeHeader(TYPE_SETTING_BOOLEAN, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(settingIdTable, settingId);
        flagWriter.writeBit(enabled);
        flagWriter.writeBit(suppress);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeIndexedFlag(java.lang.String, java.lang.String, int, boolean, long)
     */
    @Override
    public synchronized void writeIndexedFlag(String context, String settingId, int settingValue, boolean suppress, long timestamp) throws IOException {
        writeIndexedFlagWithMap(context, settingId, settingValue, suppress, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeIndexedFlagWithMap(java.lang.String, java.lang.String, int, boolean, long, java.util.Map)
     */
    @Override
    public synchronized void writeIndexedFlagWithMap(String context, String settingId, int settingValue, boolean enabled, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (settingId == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        // Throttle only disabled case
        if (null != throttle) {
            // Here the bypass flag is enabled: enabled values always pass, others are dropped
            // while recent.
            if (enabled || !throttle.isRecent(context, settingId, timestamp)) {
                throttle.record(context, settingId, timestamp);
            } else return;
        }
        writeHeader(TYPE_SETTING_INT, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(settingIdTable, settingId);
        VarIntCodec.writeZigZagInt(recordWriter, settingValue);
        flagWriter.writeBit(enabled);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTripleFlag(java.lang.String, java.lang.String, java.lang.String, boolean, long)
     */
    @Override
    public synchronized void writeTripleFlag(String context, String settingId, String settingValue, boolean suppress, long timestamp) throws IOException {
        writeTripleFlagWithMap(context, settingId, settingValue, suppress, timestamp, null);
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeTripleFlagWithMap(java.lang.String, java.lang.String, java.lang.String, boolean, long, java.util.Map)
     */
    @Override
    public synchronized void writeTripleFlagWithMap(String context, String settingId, String settingValue, boolean enabled, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        if (settingId == null) {
            throw new IllegalArgumentException("Setting ID cannot be null");
        }
        if (throttle != null) {
            // Same rule as the int setting: enabled passes and restarts the window, otherwise
            // recent repeats are dropped.
            if (enabled || !throttle.isRecent(context, settingId, timestamp)) {
                throttle.record(context, settingId, timestamp);
            } else return;
        }
        writeHeader(TYPE_SETTING_STRING, timestamp, metadata);
        writeIndex(contextTable, context);
        writeIndex(settingIdTable, settingId);
        // A null settingValue is interned as the empty string by StringTable.
        writeIndex(settingValueTable, settingValue);
        flagWriter.writeBit(enabled);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeRecord(com.amazon.R.analytics.client.UniqueId, long, boolean)
     */
    @Override
    public synchronized void writeRecord(UniqueId token, long sequence, boolean reset) {
        // Resets the block first, then replaces the new random ID and sequence with the given ones
        // so a block can continue an outside session.
        writeFlag(reset);
        sessionId = token;
        sequenceNumber = sequence;
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeLongValue(java.lang.String, long)
     */
    @Override
    public synchronized void writeLongValue(String context, long timestamp) throws IOException {
        writeLongValueWithMap(context, timestamp, null);
    }
    
    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#writeLongValueWithMap(java.lang.String, long, java.util.Map)
     */
    @Override
    public synchronized void writeLongValueWithMap(String context, long timestamp, Map metadata) throws IOException {
        validate(timestamp, metadata);
        requireContext(context);
        writeHeader(TYPE_CONTEXT, timestamp, metadata);
        writeIndex(contextTable, context);
    }

    /**
     * Returns the format version followed by the gzipped block: the block header, the
     * string tables, the flags and the records.
     */
    @Override
    public synchronized byte[] readBlock(long timestamp) throws IOException {
        // Checked here as well as in validate, since this timestamp goes straight into the block
        // header as a long.
        if (timestamp < 0) {
            throw new IllegalArgumentException("Timestamps cannot be negative: " + timestamp);
        }
        outputBuffer.reset();
        // The version varint stays outside the gzip stream so a reader can read it before
        // inflating.
        VarIntCodec.writeVarInt(new DataOutputStream(outputBuffer), FORMAT_VERSION);
        GZIPOutputStream zipStream = new GZIPOutputStream(outputBuffer, 5000);
        DataOutput out = new DataOutputStream(zipStream);
        out.writeLong(sessionId.mostSignificantBits);
        out.writeLong(sessionId.leastSignificantBits);
        VarIntCodec.writeVarLong(out, sequenceNumber);
        out.writeLong(timestamp);
        VarIntCodec.writeVarInt(out, configId);
        // Table order must match getSize and the reader's order; each table writes its
        // added-string count and then those strings.
        contextTable.writeTo(out, zipStream);
        pointTypeTable.writeTo(out, zipStream);
        spanTypeTable.writeTo(out, zipStream);
        actionIdTable.writeTo(out, zipStream);
        auxContentTypeTable.writeTo(out, zipStream);
        settingIdTable.writeTo(out, zipStream);
        settingValueTable.writeTo(out, zipStream);
        metadataKeyTable.writeTo(out, zipStream);
        metadataValueTable.writeTo(out, zipStream);
        contentTable.writeTo(out, zipStream);
        VarIntCodec.writeVarInt(out, eventCount);
        VarIntCodec.writeVarInt(out, flagWriter.getSize());
        flagWriter.writeTo(out, zipStream);
        recordBuffer.writeTo(zipStream);
        // close finishes the gzip trailer; without it outputBuffer would hold a truncated stream.
        zipStream.close();
        return outputBuffer.toByteArray();
    }

    /* (non-Javadoc)
     * @see com.amazon.R.analytics.client.BinaryRecordWriter#readBlockChecked(long, boolean)
     */
    @Override
    public synchronized byte[] readBlockChecked(long timestamp, boolean attemptLoad) throws IOException {
        if (attemptLoad && !nativeLoaded) loadNative();
        if (nativeLoaded) try {
            f();
        } catch (UnsatisfiedLinkError e) {
        }
        return readBlock(timestamp);
    }

    private void validate(long timestamp, Map metadata) {
        if (timestamp < 0) throw new IllegalArgumentException("Timestamps cannot be negative: " + timestamp);
        if (metadata != null && metadata.size() > 0) {
            Iterator values = metadata.values().iterator();
            while (values.hasNext()) {
                Object value = values.next();
                // Only these four types have a value code in writeHeader; checking before the
                // header is written keeps a bad map from leaving half a record in the buffers.
                if (!(value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof String)) {
                    throw new IllegalArgumentException("Unsupported type for metadata value: " + value.getClass().getName()
                                    + ".  Only Integer, Long, Boolean, and String are supported.");
                }
            }
            
        }
    }
    
    private void requireContext(String context) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
    }
    
    private void writeHeader(int markerValue, long timestamp, Map metadata) throws IOException {
    	// Counted before any bytes are written, so hasData is true from the first record.
    	this.eventCount++;
        flagWriter.writeBitRun(markerValue);
        // Timestamps are kept in hundreds of milliseconds: 1234 ms becomes 12, and a later 1299 ms
        // is also 12, so no timestamp is written.
        long ts = VarIntCodec.divideByHundred(timestamp);
        // A true bit means a time value follows: absolute for the block's first record, otherwise
        // the change, e.g. 12 then 15 writes 3.
        if (lastTimestamp == -1 || lastTimestamp != ts) {
            flagWriter.writeBit(true);
            if (lastTimestamp == -1) {
                VarIntCodec.writeVarLong(recordWriter, ts);
            } else {
                VarIntCodec.writeVarLong(recordWriter, ts - lastTimestamp);
            }
            lastTimestamp = ts;
        } else {
            flagWriter.writeBit(false);
        }
        if (metadata == null || metadata.size() == 0) {
            flagWriter.writeBit(false);
            return;
        }
        flagWriter.writeBit(true);
        VarIntCodec.writeVarInt(recordWriter, metadata.size());
        List keys = new ArrayList(metadata.size());
        Iterator iterator = metadata.keySet().iterator();
        while (iterator.hasNext()) keys.add(iterator.next().toString());
        // Keys are sorted so the same map always encodes the same way; keys are taken by toString,
        // so non-String keys look up the map by their string form.
        Collections.sort(keys);
        iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            writeIndex(metadataKeyTable, key);
            Object value = metadata.get(key);
            if (value instanceof Integer) {
                flagWriter.writeBitRun(VALUE_INT);
                VarIntCodec.writeZigZagInt(recordWriter, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                flagWriter.writeBitRun(VALUE_LONG);
                VarIntCodec.writeZigZagLong(recordWriter, ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                flagWriter.writeBitRun(VALUE_BOOLEAN);
                flagWriter.writeBit(((Boolean) value).booleanValue());
            } else if (value instanceof String) {
                flagWriter.writeBitRun(VALUE_STRING);
                writeIndex(metadataValueTable, (String) value);
            }
        }
    }

    /**
     * A start or point can move backward from the last position, so it is zig-zagged; a span end
     * is never below its start and goes unsigned.
     */
    private void writePosition(int position, boolean endOfSpan) throws IOException {
        if (lastPosition == -1) {
            VarIntCodec.writeVarInt(recordWriter, position);
        } else {
            int delta = position - lastPosition;
            if (endOfSpan) {
                VarIntCodec.writeVarInt(recordWriter, delta);
            } else {
                VarIntCodec.writeZigZagInt(recordWriter, delta);
            }
        }
        lastPosition = position;
    }
    
    private void writeIndex(StringTable table, String value) throws IOException {
        int index = table.intern(value);
        VarIntCodec.writeVarInt(recordWriter, index);
    }
    
}

package com.amazon.R.analytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a table of indexed strings. Strings added beyond the initial list are
 * buffered so they can be written out with the block.
 */
public class StringTable {
    private final Map indexMap;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    private final DataOutput bufferWriter = new DataOutputStream(buffer);
    private final String[] initialStrings;
    
    public StringTable(String[] initialStrings) {
        // A null list acts as empty, so every string is then sent with the block.
        this.initialStrings = (initialStrings == null) ? new String[] {} : initialStrings; 
        indexMap = new HashMap(this.initialStrings.length * 2);
        reset();
    }
    
    public void reset() {
        buffer.reset();
        indexMap.clear();
        // Initial strings take indexes 0 to n-1 and are never written to the buffer; a reader must
        // already hold the same list.
        for (int i = 0; i < initialStrings.length; i++) {
            indexMap.put(initialStrings[i], new Integer(i));
        }
    }
    
    /**
     * Adds the given string to the internal buffers if necessary and returns its
     * assigned index.
     */
    public int intern(String str) throws IOException {
        // null and "" share one index.
        if (str == null) str = "";
        Integer value = (Integer) indexMap.get(str);
        if (value == null) {
            // New strings take the next index after all known strings, e.g. with 3 initial strings
            // the first new one gets 3.
            value = new Integer(indexMap.size());
            indexMap.put(str, value);
            VarIntCodec.writeString(bufferWriter, str);
        }
        return value.intValue();
    }

    /**
     * Returns the encoded size of the buffer.
     */
    public int encodedSize() {
        return VarIntCodec.varIntSize(indexMap.size() - initialStrings.length) + buffer.size();
    }

    /**
     * Writes the internal buffer to the given output.
     */
    public void writeTo(DataOutput output, OutputStream outputStream) throws IOException {
        // Only strings added since reset are counted and written, matching the order their indexes
        // were given.
        VarIntCodec.writeVarInt(output, indexMap.size() - initialStrings.length);
        buffer.writeTo(outputStream);
    }
    
}

/*
 * Holds a byte array as a property value, copying it on the way in and on the way out so neither
 * side can change the stored bytes.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class BlobValue extends AbstractPropertyValue {
    private final byte[] bytes;
    
    public BlobValue(final byte[] aBytes) {
        // A null array throws NullPointerException here.
        this.bytes = Arrays.copyOf(aBytes, aBytes.length);
    }
    
    @Override
    public byte[] getBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }
    
    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_BLOB;
    }
    
    @Override
    public String toString() {
        String str = null;
        // Decodes the bytes as UTF-8 for display; invalid sequences show as replacement
        // characters.
        str = new String(bytes, StandardCharsets.UTF_8);
        return "blob:" + str;
    }

}

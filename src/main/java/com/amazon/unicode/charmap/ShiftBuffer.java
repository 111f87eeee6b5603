/*
 * Collects text in one StringBuilder per ShiftType, creating each builder on its first append and
 * extending it on later ones.
 */
package com.amazon.unicode.charmap;

import lombok.NonNull;

import java.util.HashMap;

public class ShiftBuffer {

    private HashMap<ShiftType, StringBuilder> buffers;

    public enum ShiftType {
        PREUNICODE,
        POSTUNICODE,
        INPLACEUNICODE
    }
    public ShiftBuffer(){
        buffers = new HashMap<ShiftType, StringBuilder>();
    }
    public void append(@NonNull ShiftType shiftType, @NonNull String data){
        if (buffers.containsKey(shiftType)){
            // append to existing
            buffers.get(shiftType).append(data);
        }
        else {
            buffers.put(shiftType, new StringBuilder(data));
        }
    }
    /**
     * Returns null for a type never appended to, which is distinct from an empty string appended
     * earlier.
     */
    public String getText(@NonNull ShiftType shiftType){
        String rv = null;
        if (buffers.containsKey(shiftType)){
            rv = buffers.get(shiftType).toString();
        }
        return rv;
    }

}

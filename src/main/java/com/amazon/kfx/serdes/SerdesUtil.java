package com.amazon.kfx.serdes;

import com.amazon.book.model.EntryChanges;
import com.amazon.ion.IonValue;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.ion.IonObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * This class is used to serialize and deserialize between Map<String, EntryChanges>
 * and IonValue. This keeps static references to the mappers.
 */

public final class SerdesUtil {
    /**
     * Holds separate mappers for each direction. Both are static and shared by every caller across
     * threads.
     */
    private static final IonObjectMapper serializer = new IonObjectMapper(); //Thread safe
    private static final IonObjectMapper deserializer = new IonObjectMapper(); //Thread safe

    /**
     * Private constructor to prevent object creation.
     */
    private SerdesUtil() {
    }

    /**
     * This method is used for Serializing the Map<String,EntryChanges> to IonValue
     *
     * @param changedKeys Map<String,EntryChanges>
     * @return IonValue
     * @throws IOException
     */
    public static IonValue serialize(Map<String, EntryChanges> changedKeys) throws IOException {
        return serializer.writeValueAsIonValue(changedKeys);

    }

    /**
     * This method is for deserializing the IonValue to Map<String, EntryChanges>
     *
     * @param values IonValue
     * @return Map<String, EntryChanges>
     * @throws IOException
     */
    public static Map<String, EntryChanges> deserialize(IonValue values) throws IOException {
        // The anonymous subclass keeps the full Map<String, EntryChanges> type at run time.
        // Without it, the values would be read back as plain maps instead of EntryChanges.
        TypeReference<Map<String, EntryChanges>> valueTypeRef = new TypeReference<Map<String, EntryChanges>>() {
        };
        return deserializer.readValue(values, valueTypeRef);
    }
}

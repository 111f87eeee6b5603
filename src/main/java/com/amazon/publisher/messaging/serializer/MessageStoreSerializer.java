package com.amazon.publisher.messaging.serializer;

import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

/**
 * The Serializer obtained from a Serializer Factory. This is a wrapper around a native Serializer instance
 * allocated from the native side.
 *
 */
public class MessageStoreSerializer extends AbstractMessagingJNIHandle implements Serializer {

    /**
     * Constructor, normally invoked via factory
     *
     * @param nativePtr the handle of the native Serializer instance
     */
    public MessageStoreSerializer(final long nativePtr) {
        // The native pointer is kept by the base class; this class keeps no SDK reference.
        super(nativePtr);
    }

    /**
     * Serializes a MessageStore to a file
     *
     * @param store The MessageStore to serialize
     * @param filePath The path of the file to be written
     */
    @Override
    public void serialize(final MessageStore store, final String filePath) {
        // The whole MessageStore object is handed to native code, which writes the output file
        // itself.
        nativeSerialize(store, filePath);
    }

    @Override
    public void dispose() {
        // Frees only this serializer's native instance; stores passed to serialize() are not
        // affected.
        deleteNative();
    }

    @SuppressWarnings(value = "native-method")
    private native void deleteNative();

    @SuppressWarnings(value = "native-method")
    private native void nativeSerialize(final MessageStore store, final String file);

}

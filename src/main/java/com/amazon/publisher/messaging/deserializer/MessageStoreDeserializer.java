package com.amazon.publisher.messaging.deserializer;

import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

/**
 * The Deserializer obtained from a Deserializer Factory. This is a wrapper around a native Deserializer instance
 * allocated from the native side.
 *
 */
public class MessageStoreDeserializer extends AbstractMessagingJNIHandle implements Deserializer {

    private final YJPublisherMessagingSDK sdk;

    /**
     * Constructor, normally invoked via factory
     *
     * @param sdk       The holding object, to keep the dll loaded.
     * @param nativePtr the handle of the native Deserializer instance
     */
    public MessageStoreDeserializer(final YJPublisherMessagingSDK sdk, final long nativePtr) {
        // The native pointer is kept by the base class and freed in dispose().
        super(nativePtr);
        // Holding the SDK keeps the native library loaded while this deserializer exists.
        this.sdk = sdk;
    }

    /**
     * Deserialize a message store from a JSON string
     *
     * @param json the JSON string to deserialize
     */
    @Override
    public MessageStore deserialize(final String json) {

        // Every call gets a new native result handle, and the returned MessageStore is built
        // around it.
        long resultPtr = nativeDeserialize(json);

        // The SDK is passed on so each store keeps the native library loaded for its own lifetime.
        return new MessageStore(sdk, resultPtr);
    }

    @Override
    public void dispose() {
        // Frees only this deserializer's native instance, not the MessageStore objects it
        // returned.
        deleteNative();
    }

    @SuppressWarnings(value = "native-method")
    private native void deleteNative();

    @SuppressWarnings(value = "native-method")
    private native long nativeDeserialize(final String json);

}

/*
 * Wraps a native factory handle; each createDeserializer call pairs the handle from
 * getNativeDeserializer with this factory's SDK object in a new MessageStoreDeserializer.
 */
package com.amazon.publisher.messaging.deserializer;

import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

/**
 * Factory for MessageStoreDeserializers
 *
 */
public class MessageStoreDeserializerFactory extends AbstractMessagingJNIHandle {

    /**
     * Passed to every deserializer made here, which in turn hands it to each MessageStore it
     * returns.
     */
    private final YJPublisherMessagingSDK sdk;

    public MessageStoreDeserializerFactory(final YJPublisherMessagingSDK sdk, final long nativePtr) {
        super(nativePtr);
        this.sdk = sdk;
    }

    /**
     * Creates a MessageStoreDeserializer, the ACTUAL deserializer that will do the heavy lifting
     */
    public MessageStoreDeserializer createDeserializer() {
        return new MessageStoreDeserializer(sdk, getNativeDeserializer());
    }

    @Override
    public void dispose() {
        // Releases only the factory's native object; deserializers already created hold their own
        // handles and are disposed separately.
        deleteNative();
    }

    @SuppressWarnings(value = "native-method")
    private native void deleteNative();

    @SuppressWarnings(value = "native-method")
    private native long getNativeDeserializer();

}

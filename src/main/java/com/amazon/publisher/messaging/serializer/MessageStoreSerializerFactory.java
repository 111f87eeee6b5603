/*
 * Wraps a native factory handle and builds a MessageStoreSerializer around each handle that
 * getNativeSerializer returns.
 */
package com.amazon.publisher.messaging.serializer;

import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;

/**
 * Factory for MessageStoreSerializers
 *
 */
public class MessageStoreSerializerFactory extends AbstractMessagingJNIHandle {

    /**
     * Kept by the factory alone; createSerializer passes only the native handle on, not this
     * object.
     */
    private final YJPublisherMessagingSDK sdk;

    public MessageStoreSerializerFactory(final YJPublisherMessagingSDK sdk, final long nativePtr) {
        super(nativePtr);
        this.sdk = sdk;
    }

    /**
     * Creates a MessageStoreSerializer, the ACTUAL serializer that will do the heavy lifting
     */
    public MessageStoreSerializer createSerializer() {
        return new MessageStoreSerializer(getNativeSerializer());
    }

    @Override
    public void dispose() {
        // Releases only the factory's native object; serializers already created keep their own
        // handles and dispose of them separately.
        deleteNative();
    }

    @SuppressWarnings(value = "native-method")
    private native void deleteNative();

    @SuppressWarnings(value = "native-method")
    private native long getNativeSerializer();

}

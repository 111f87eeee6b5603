package com.amazon.publisher.messaging.serializer;

import com.amazon.publisher.messaging.MessageStore;

/**
 * Interface for serializers, objects that will take a {@link MessageStore} and write it to a file
 *
 */
public interface Serializer {
    /**
     * Method for serializing a message store on disk
     *
     * @param store   The message store to serialize
     * @param filePath The path of the file to write
     */
    void serialize(final MessageStore store, final String filePath);
}

package com.amazon.publisher.messaging.deserializer;

import com.amazon.publisher.messaging.MessageStore;

/**
 * Interface for Deserializers, objects that will parse a serialized Message Store JSON string and turn it into a
 * {@link MessageStore}
 *
 */
public interface Deserializer {
    /**
     * Method for deserializing a JSON string to a MessageStore
     *
     * @param json              The input JSON string to deserialize
     *
     * @return The MessageStore
     */
    MessageStore deserialize(final String json);
}

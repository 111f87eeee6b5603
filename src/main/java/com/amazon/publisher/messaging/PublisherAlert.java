/*
 * Subclass of PublisherMessage created with a store and a message id.
 */
package com.amazon.publisher.messaging;

public class PublisherAlert extends PublisherMessage
{
    PublisherAlert(MessageStore store, long msgId)
    {
        super(store, msgId);
    }
}

/*
 * Subclass of ActionableMessage created with a store and a message id.
 */
package com.amazon.publisher.messaging;

public class ActionableAlert extends ActionableMessage
{
    ActionableAlert(MessageStore store, long msgId)
    {
        super(store, msgId);
    }
}

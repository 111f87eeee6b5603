/*
 * Decides whether a message counts as publisher-originated, returning true for a null origin or
 * Origin.PUBLISHER and false for any other origin.
 */
package com.amazon.publisher.messaging.filter;

import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.Origin;

public class PublisherOnlyChecker
{
    public static boolean isPublisherOnly(MessageDetails messageDetails) throws PublisherException
    {
        Origin origin = messageDetails.getSource();
        if (origin == null ||
            origin.equals(Origin.PUBLISHER))
        {
            return true;
        }
        return false;
    }
}

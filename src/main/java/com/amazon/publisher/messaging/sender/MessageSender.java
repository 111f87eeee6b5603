/*
 * Merges the messages of several serialized message stores into one store and serializes it to an
 * output file, using the SDK singleton's deserializer and serializer factories. sendMessages calls
 * buildStore and then writes its result.
 */
package com.amazon.publisher.messaging.sender;

import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;

import java.util.List;

public class MessageSender
{
    private final YJPublisherMessagingSDK sdk;

    public MessageSender() throws PublisherException
    {
        sdk = YJPublisherMessagingSDK.getInstance();
    }

    public void sendMessages(List<String> messageFiles, String outputFile)
            throws PublisherException
    {
        MessageStore messageStore = this.buildStore(messageFiles);
        sdk.getSerializerFactory().createSerializer()
                .serialize(messageStore, outputFile);
    }

    public MessageStore buildStore(List<String> messageFiles)
            throws PublisherException
    {
        // An empty list gives null instead of a store.
        if (messageFiles.size() == 0)
        {
            return null;
        }
        // The first file's store serves as the accumulator. Messages from each later file are
        // appended to it in list order, so they follow those of earlier files.
        MessageStore oldMessageStore =
                sdk.getDeserializerFactory()
                        .createDeserializer().deserialize(messageFiles.get(0));
        for (int i = 1; i < messageFiles.size(); i++)
        {
            MessageStore newMessageStore =
                    sdk.getDeserializerFactory()
                            .createDeserializer().deserialize(messageFiles.get(i));
            for (MessageDetails msgDetails : newMessageStore.getAllMessages())
            {
                oldMessageStore.addMessage(msgDetails);
            }
        }
        return oldMessageStore;

    }
}

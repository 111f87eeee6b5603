/*
 * Turns any node, whatever its layout, into the container returned by factory.createEntryChanges
 * for ContainerDeserializer to finish.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.sdk.deserializer.DeserializationContext;

public class ContentDeserializer extends ContainerDeserializer {

    public ContentDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        return factory.createEntryChanges();
    }
}

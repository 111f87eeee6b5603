/*
 * Turns any node into a layout container, with no layout check, and leaves properties, style and
 * ids to ContainerDeserializer.deserialize.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.sdk.deserializer.DeserializationContext;

/**
 * The default container deserializer.
 */
public class DefaultDeserializer extends ContainerDeserializer {

    public DefaultDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        return factory.createLayoutContainer();
    }
}

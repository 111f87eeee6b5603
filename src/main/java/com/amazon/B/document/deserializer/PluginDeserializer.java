/*
 * Supplies the container step for plugins: a node whose layout is PLUGIN becomes a resource group
 * container.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.sdk.deserializer.DeserializationContext;

public class PluginDeserializer extends ContainerDeserializer {

    public PluginDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        // Any other layout returns null instead of a container.
        if (node.getLayout() != StyleEnums.RenderType.PLUGIN) {
            return null;
        }
        return bookContext.getDocumentDataFactory().createResourceGroupContainer();
    }
}

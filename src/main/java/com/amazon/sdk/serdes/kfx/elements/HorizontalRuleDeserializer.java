package com.amazon.sdk.serdes.kfx.elements;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.document.deserializer.ContainerDeserializer;
import com.amazon.sdk.deserializer.DeserializationContext;

/**
 * Builds the marker container of a horizontal rule node.
 */
public class HorizontalRuleDeserializer extends ContainerDeserializer {

    /**
     * The node and context go to ContainerDeserializer, which exposes them as node and
     * bookContext.
     */
    public HorizontalRuleDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        // Only horizontal rule nodes are handled; any other layout gives null.
        if (node.getLayout() != StyleEnums.RenderType.HORIZONTAL_RULE) {
            return null;
        }
        // A horizontal rule is built as a marker container from the book's document data factory.
        return bookContext.getDocumentDataFactory().createMarkerContainer();
    }
}

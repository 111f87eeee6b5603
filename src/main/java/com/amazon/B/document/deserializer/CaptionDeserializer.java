/*
 * Builds a text span container for a CAPTION node, fills it with the node's text and style events,
 * and hands it to ContainerDeserializer.deserialize for properties, style and ids.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.sdk.serdes.reader.deserializers.TextContainerDeserializer;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.StyleEventDeserializer;

public class CaptionDeserializer extends ContainerDeserializer {

    public CaptionDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        // Any layout other than CAPTION returns null.
        if (node.getLayout() != StyleEnums.RenderType.CAPTION) {
            return null;
        }
        TextSpanContainer spanContainer = bookContext.getDocumentDataFactory().createTextSpanContainer();
        // Text is appended first and style events second, both onto the same span container.
        new TextContainerDeserializer(bookContext).appendTextContent(node, spanContainer);
        new StyleEventDeserializer(bookContext).deserializeStyleEvents(node, spanContainer);
        return spanContainer;
    }
}

/*
 * Builds a scrollable container for a TEXT node, appends the node's text and then its style
 * events, and wraps non-checked failures as a container failure for
 * ContainerDeserializer.deserialize to pass on.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.sdk.serdes.reader.deserializers.TextContainerDeserializer;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.StyleEventDeserializer;

public class TextDeserializer extends ContainerDeserializer {

    public TextDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        try {
            // Any layout other than TEXT returns null.
            if (node.getLayout() != StyleEnums.RenderType.TEXT) {
                return null;
            }
            TextContainerApi textItem = node.getAnnotations();
            ScrollableContainer textBoxContainer = factory.createReadingOrder();
            // The text goes into the container before its style events, and both calls write into
            // the same container.
            new TextContainerDeserializer(bookContext).appendTextContent(node, textBoxContainer);
            new StyleEventDeserializer(bookContext).deserializeStyleEvents(node, textBoxContainer);
            return textBoxContainer;
        } catch (CheckedLoggingException e) {
            // A CheckedLoggingException is rethrown as is; other exceptions are wrapped with the
            // node type's name.
            throw e;
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, e, node.getType()
                    .name());
        }

    }
}

/*
 * Builds a text group container for a LIST_ITEM node, fills it with the node's text and then its
 * style events, and wraps non-checked failures as a container failure.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.sdk.serdes.reader.deserializers.TextContainerDeserializer;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.StyleEventDeserializer;

public class ListDeserializer extends ContainerDeserializer {

    public ListDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        try {
            // Any layout other than LIST_ITEM returns null.
            if (node.getLayout() != StyleEnums.RenderType.LIST_ITEM) {
                return null;
            }
            TextGroupContainer textBoxContainer = factory.createNonTextSpan();
            // Text content goes in before the style events, and both target the same container.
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

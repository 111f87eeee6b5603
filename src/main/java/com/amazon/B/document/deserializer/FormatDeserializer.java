/*
 * Creates a layout container and sets its layout type from the node's last item. That item's
 * symbol id is resolved to a name, parsed as a PageLayout, and mapped back through
 * EnumMappings.reversePageFlows.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.B.document.options.EnumMappings;

public class FormatDeserializer extends ContainerDeserializer {

    public FormatDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        LayoutContainer container = factory.createLayoutContainer();
        StyleEnums.PageLayout reflowType = null;
        try {
            PropertyValueApi value = node.getLastItem();
            // An unset value leaves reflowType null, so the container keeps its default layout
            // type.
            if (value.getValueType() != StyleEnums.ValueType.kUnset) {
                long valueSymbolId = value.getSymbolId();
                // The symbol id is first resolved to its name in the book and then matched against
                // PageLayout.
                reflowType = StyleEnums.PageLayout.getValueOf(bookContext.getYjBook().getNameOf(valueSymbolId));
            }
        } catch (KafException e) {
            // Lookup failures are reported as a container failure carrying the node type's name.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, e, node.getType()
                    .name());
        }

        if (reflowType != null) {
            // The layout type is whatever reversePageFlows holds for that PageLayout.
            container.setLayoutType(EnumMappings.reversePageFlows.get(reflowType));
        }

        return container;
    }

}

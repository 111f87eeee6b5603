/*
 * Creates a layout container for an element that has an "ordinal" attribute, and registers it as
 * this handler's container at slot 0. It then opens a zoom-pair link keyed by the ordinal text and
 * stores the parsed number as the container's ORDINAL property. OrdinalSheetAdapter calls linkEnd
 * with the same attribute text.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

public class OrdinalAdapter extends BlockElementHandler {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    public OrdinalAdapter( StyledNode node, NodeRendererFactory rendererFactory, RenderContext renderContext ) {
        super( node, rendererFactory, renderContext );
    }


    @Override
    public void createContainer() throws CheckedLoggingException {
        LayoutContainer container = getBookState().getBookFactory().createLayoutContainer();
        // The container is registered before the attribute is checked, so it is already in
        // containers when either exception below is thrown.
        containers.put( container, 0 );
        String ordinal = element.getAttributes().get( "ordinal" );
        if (ordinal == null) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_DUPLICATE_ORDINAL);
        }

        int ordinalValue = 0;

        try {
            // "12" parses to 12. "1.5", an empty string or a value above Integer.MAX_VALUE throws
            // NumberFormatException, which is rethrown as INVALID_ORDINAL.
            ordinalValue = Integer.parseInt(ordinal);
        } catch(NumberFormatException e) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_INVALID_ORDINAL);
        }

        // The raw attribute text is passed, not the parsed int, so "07" and "7" reach linkStart as
        // different strings even though both store 7.
        context.getZoomPairTracker().linkStart( ordinal, container );
        final PropertyValue2 ordinalPropertyValue = context.getBookContext().getValueFactory().createLongValue( ordinalValue );
        container.getProperties().setProperty(PropertyKey.ORDINAL, ordinalPropertyValue );
    }
}

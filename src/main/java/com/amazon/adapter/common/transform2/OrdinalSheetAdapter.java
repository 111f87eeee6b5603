/*
 * Closes a zoom-pair link: it creates a layout-aware container for an element with an "ordinal"
 * attribute, registers it at slot 0, and passes the ordinal text to linkEnd, where OrdinalAdapter
 * calls linkStart.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Registers the ordinal attribute of an element with a new layout-aware container.
 */
public class OrdinalSheetAdapter extends BlockElementHandler {
    public OrdinalSheetAdapter( StyledNode node, NodeRendererFactory rendererFactory, RenderContext renderContext ) {
        super( node, rendererFactory, renderContext );
    }

    @Override
    public void createContainer() throws CheckedLoggingException {
        String ordinal = element.getAttributes().get( "ordinal" );
        // The check comes before the container is created, so a missing attribute leaves nothing
        // registered.
        if (ordinal == null) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_INVALID_ORDINAL);
        }

        LayoutAwareContainer container = getBookState().getBookFactory().createLayoutAwareContainer();
        containers.put( container, 0 );

        // The unparsed attribute text is the key, so it must match the text given to linkStart
        // character for character.
        context.getZoomPairTracker().linkEnd( ordinal, container );
     }
}

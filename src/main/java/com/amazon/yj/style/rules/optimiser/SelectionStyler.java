/*
 * Marks image containers as not selectable by writing a SELECTION property with the string value
 * "disabled" into the container's debug-info property map, but only for PDF-backed fixed-layout
 * documents with panels.
 */
package com.amazon.yj.style.rules.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.k.navigation.NavigationUtils;

/**
 * Creates style for selection state of elements
 */
public class SelectionStyler {

    /**
     * Decided once at construction from the configuration; later calls to applySelection do not
     * re-check it.
     */
    private final Boolean enabled;

    private final DocumentModel configuration;

    public SelectionStyler(DocumentModel configuration) {
        this.configuration = configuration;
        this.enabled = NavigationUtils.isPdfBackedFixedLayoutWithPanels(configuration);
    }

    public void applySelection(final ImageContainer container) {
        if(enabled) {
            final ValueFactory unitValueFactory = configuration.getValueFactory();
            container.getDebugInfo().setProperty(PropertyKey.SELECTION, unitValueFactory.createStringValue("disabled"));
        }
    }

}

package com.amazon.yj.table.feature;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * This is a helper class for table features post-processing. Where all the fixed kindle feature on all tables will be applied.
 */
public class TableSelectionProcessor {

    private final DocumentModel context;

    /**
     * Constructor.
     * @param context The {@link DocumentModel}.
     */
    public TableSelectionProcessor(DocumentModel context) {
        this.context = context;
    }

    /**
     * Sets the table features to pan_zoom and scale_fit, and the selection mode to regional.
     *
     * @param tableContainer The table container.
     */
    public void apply(ItemHolder tableContainer) {
        // A null container fails here with an IllegalArgumentException before any property is
        // written.
        Validate.notNull(tableContainer, "table container cannot be null");

        ValueFactory valueFactory = context.getValueFactory();

        PropertyMap properties = tableContainer.getProperties();

        // sets the table selection mode to regional
        properties.put(PropertyKey.TABLE_SELECTION_MODE,
                valueFactory.createStringValue("yj.regional"));

        // sets the table features to pan_zoom, scale_fit
        List tableFeatures = new ArrayList<>();
        // Both symbols go into a single list, so pan_zoom and scale_fit are always set together on
        // every table.
        tableFeatures.add(valueFactory.createStringValue("pan_zoom"));
        tableFeatures.add(valueFactory.createStringValue("scale_fit"));
        // This overwrites any TABLE_FEATURES value the container already had.
        properties.put(PropertyKey.TABLE_FEATURES, valueFactory.createListValue(tableFeatures));
    }

}

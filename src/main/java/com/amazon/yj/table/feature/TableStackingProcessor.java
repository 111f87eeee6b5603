package com.amazon.yj.table.feature;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.constants.enums.TableVersion;
import com.amazon.yj.container.util.ContainerUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * This is a helper class for table features post-processing. Disables table stacking where it does not apply.
 */
public class TableStackingProcessor {

    private final DocumentModel context;

    /**
     * Constructor.
     * @param context The {@link DocumentModel}.
     */
    public TableStackingProcessor(DocumentModel context) {
        this.context = context;
    }

    /**
     * Sets the table features to disable stacking if the table is a large layout table, an empty table,
     * or its doTableStacking property is false.
     *
     * @param tableContainer The table container.
     */
    public void apply(ItemHolder tableContainer) {
        Validate.notNull(tableContainer, "table container cannot be null");

        ValueFactory valueFactory = context.getValueFactory();

        PropertyMap properties = tableContainer.getProperties();

        // collects the table features to set
        List tableFeatures = new ArrayList<>();

        PropertyValue2 doTableStackingProperty = tableContainer.getAttributes()
                .getProperty("doTableStacking");

        // An absent doTableStacking attribute counts as allowing stacking; only an explicit false
        // disables it.
        if(ContainerUtils.hasTableFeature(tableContainer,  TableVersion.LARGE_LAYOUT_TABLE) ||
                ContainerUtils.hasTableFeature(tableContainer, TableVersion.EMPTY_TABLE) ||
                (doTableStackingProperty != null && !doTableStackingProperty.getBoolean())) {
            tableFeatures.add(valueFactory.createStringValue("yj.disable_stacking"));
        }

        // Returning early leaves the container's existing TABLE_FEATURES untouched when stacking
        // stays enabled.
        if(tableFeatures.size() == 0) {
            return;
        }

        // When written, the list holds only yj.disable_stacking and replaces any features already
        // on the container.
        properties.put(PropertyKey.TABLE_FEATURES, valueFactory.createListValue(tableFeatures));
    }

}

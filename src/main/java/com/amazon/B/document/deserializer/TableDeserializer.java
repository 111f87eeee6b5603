/*
 * Builds an item holder for a TABLE node and fills it with one ContentRef per column. Each
 * column's properties come from an entry of the ColumnFormat property and are deserialized into
 * that ContentRef's resource. KafException failures are reported with the node's position.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.ContentRef;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.PropertyDeserializer;

import java.util.ArrayList;
import java.util.List;

public class TableDeserializer extends ContainerDeserializer {

    public TableDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        // Any layout other than TABLE returns null.
        if (node.getLayout() != StyleEnums.RenderType.TABLE) {
            return null;
        }
        try {
            ItemHolder itemContainer = bookContext.getDocumentDataFactory().createItemHolder();
            addColumns(node, itemContainer);
            return itemContainer;
        } catch (KafException e) {
            // The message carries both the node type's name and its position.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, e, node.getType()
                    .name(), "container id: " + node.getPosition());
        }
    }

    /**
     * Creates one table column per entry of the column format property.
     */
    private void addColumns(Page pageNode, ItemHolder itemHolder) throws KafException, CheckedLoggingException {
        PropertyValueApi data = node.getItem(bookContext.lookupProperty(KfxProperty.ColumnFormat));
        // Without a ColumnFormat item, the holder is returned with no items set.
        if (data == null) {
            return;
        }
        List<ContentRef> contentNodes = new ArrayList<ContentRef>();
        PropertyDeserializer deserializer = new PropertyDeserializer(bookContext);
        for (PropertyValueApi v : data.getValues()) {
            // Each entry is read as a property list; the entry holds one column's properties.
            PropertyListApi list = v.asPropertyList();
            // Each column gets its own ContentRef from the factory, and the entry's properties are
            // written into its resource.
            ContentRef groups = bookContext.getDocumentDataFactory().getFactoryIndex();
            deserializer.deserializeProperties(list, groups.getResource());
            contentNodes.add(groups);
        }

        // Example: a format with three entries produces three ContentRefs in entry order; an empty
        // format leaves setItems uncalled.
        if (contentNodes.size() > 0) {
            itemHolder.setItems(contentNodes);
        }
    }
}

/*
 * Supplies the container step for table rows: a node whose layout is TABLE_ROW becomes a grid
 * container.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.sdk.deserializer.DeserializationContext;

public class TableRowDeserializer extends ContainerDeserializer {

    public TableRowDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        // Any other layout returns null instead of a container.
        if (node.getLayout() != StyleEnums.RenderType.TABLE_ROW) {
            return null;
        }
        return bookContext.getDocumentDataFactory().createGridContainer();
    }
}

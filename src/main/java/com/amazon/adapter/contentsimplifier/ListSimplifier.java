/*
 * Builds list layouts through the table simplifier's wrapper. After the parent creates the
 * wrapper, it adds a boolean isAmznListNode=true property to the properties stored under the
 * "yjAdditionalDebugIno" key on the wrapper node. It reports the list-layout metric in place of
 * the parent's report.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.StyleProperty;
import com.amazon.adapter.render.StylePropertyUtils;
import com.amazon.document.model.enums.ValueType;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

import org.w3c.dom.Document;

public class ListSimplifier extends TableSimplifier {

    public ListSimplifier(LayoutAttributes tableAttr, RenderContext context) {
        super(tableAttr, context);
    }

    @Override
    protected StyledNode createTableWrapper(Document
                                           document, List<ElementState> tableItems,
                                   List<StyledNode> styledAnchorlist, StyledNode anchorCell, boolean hasScrollBar) throws CheckedLoggingException {

        StyledNode retVal = super.createTableWrapper(document, tableItems, styledAnchorlist, anchorCell, hasScrollBar);
        // Reads the wrapper's existing properties, appends the flag, and writes the whole list
        // back, so properties set by the parent are kept.
        List<StyleProperty> myProperties = StylePropertyUtils.readStyleProperties(retVal.getNode(), "yjAdditionalDebugIno");
        StyleProperty listNodeProp = new StyleProperty("isAmznListNode", "true", ValueType.VALUE_TYPE_BOOL);
        myProperties.add(listNodeProp);
        StylePropertyUtils.writeStyleProperties(myProperties, retVal.getNode(), "yjAdditionalDebugIno");

        return retVal;
    }

    @Override
    protected void reportSimplified() {
        // Counts 1.0 per list simplification under the list-layout metric.
        context.getAdapterSettings().addValue(MetricName.CONTENT_SIMPLIFIED_TO_LIST_LAYOUT, 1.0);
    }
}

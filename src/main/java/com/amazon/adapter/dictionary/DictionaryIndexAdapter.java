/*
 * Dictionary index handler that differs from the base only in its container: the page template of
 * the current story section replaces the inherited one.
 */
package com.amazon.adapter.dictionary;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;

public class DictionaryIndexAdapter extends DictionaryAdapter {

    public DictionaryIndexAdapter(StyledNode element, NodeRendererFactory rendeerers, RenderContext context) {
        super(element, rendeerers, context);
    }

    @Override
    protected void createContainer() {
        final LayoutContainer container =
            ConversionUtils.getPageTemplate(context.getStoryContext().getSection());
        // Keyed with value 0, as the term adapter does with its own template container.
        containers.put(container, 0);
    }
}

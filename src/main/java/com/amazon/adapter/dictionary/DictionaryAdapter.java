/*
 * Base block handler for dictionary markup, extended by the entry, index and term adapters.
 */
package com.amazon.adapter.dictionary;

import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class DictionaryAdapter extends BlockElementHandler {

    public DictionaryAdapter(StyledNode element, NodeRendererFactory renderers, RenderContext context) {
        super(element, renderers, context);
    }

    /**
     * Completion does nothing here, so subclasses that don't override it add no end step.
     */
    @Override
    public void processDone() throws CheckedLoggingException {
    }
}

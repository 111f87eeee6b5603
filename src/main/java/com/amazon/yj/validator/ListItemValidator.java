/*
 * Logs a LIST_ITEM container when it has no parent or its parent is not a LIST. The message is a
 * generic one that carries the item's id in its text. The visit returns true in every case, and
 * process does nothing.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * A list item belongs in a list; one found anywhere else is reported.
 */
public class ListItemValidator extends StyleProcessorBase {

    @Override
    public boolean visitLabel(TextGroupContainer item) {
        Container2 parent = item.getParent();
        // A missing parent counts as outside a list, so a list item at the root is reported too.
        if (item.getContainerType() == ElementType2.LIST_ITEM
                && (parent == null || parent.getContainerType() != ElementType2.LIST)) {
            Anchor anchor = SourceMap.getInstance().createSource(item, 0);
            // The generic message code carries the explanation in its text, followed by the item
            // id.
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_GENERIC_MESSAGE, anchor.resolve(),
                    "List item outside a list: " + item.getId());
        }
        return true;
    }

    /**
     * Nothing is collected, so there is nothing to finish.
     */
    @Override
    public void process() {
    }
}

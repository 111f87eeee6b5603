/*
 * Logs box and text containers that ContainerUtils judges empty, giving each container's id. Both
 * visits do nothing unless setEnabled(true) was called first, so the switch must be set before the
 * visit starts. Every visit returns true.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * Reports boxes and text containers that hold nothing visible; it acts only when enabled.
 */
public class EmptyContainerValidator extends StyleProcessorBase {
    /**
     * Starts false, so a validator that is never enabled logs nothing.
     */
    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean visitElement(LayoutContainer box) {
        // The enabled check comes first, so the emptiness test is not even run while disabled.
        if (enabled && ContainerUtils.isEmptyBox(box, true)) {
            report(box);
        }
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        // Same gate as for boxes, with the text content test instead.
        if (enabled && ContainerUtils.isEmptyTextContent(text, true)) {
            report(text);
        }
        return true;
    }

    /**
     * Shared by both visits: one message per empty container, anchored at its offset 0.
     */
    private void report(Container2 container) {
        Anchor anchor = SourceMap.getInstance().createSource(container, 0);
        LogShortcuts.log(MessageCode.YJ_VALIDATOR_EMPTY_CONTAINER_FOUND, anchor.resolve(), String.valueOf(container.getId()));
    }

    /**
     * Nothing is gathered across visits, so there is nothing to finish.
     */
    @Override
    public void process() {
    }
}

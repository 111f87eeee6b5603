/*
 * Fixed-layout check run during the container visit. A container of type BOX that finds no WIDTH
 * or no HEIGHT property is logged with its id. process does nothing, and other containers pass
 * silently.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * Fixed-layout check: every box container must carry both a width and a height.
 */
public class BoxDimensionValidator extends StyleProcessorBase {
    private final DocumentModel document;

    public BoxDimensionValidator(DocumentModel document) {
        this.document = document;
    }

    @Override
    public boolean visitElement(LayoutContainer box) {
        // Both dimensions are required, so a box missing either one, or both, gives one message.
        if (box.getContainerType() == ElementType2.BOX
                && (ContainerUtils.findProperty(box, PropertyKey.WIDTH) == null
                        || ContainerUtils.findProperty(box, PropertyKey.HEIGHT) == null)) {
            // The anchor points at offset 0 of the box so the log names where it came from.
            Anchor anchor = SourceMap.getInstance().createSource(box, 0);
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_MISSING_DIMENSION_IN_BOX_CONTAINER, anchor.resolve(),
                    String.valueOf(box.getId()));
        }
        // Returns true in every case, whether or not a message was logged.
        return true;
    }

    /**
     * All work happens during the visits; there is nothing left to do at the end.
     */
    @Override
    public void process() {
    }
}

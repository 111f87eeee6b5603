/*
 * Looks at boxes, text containers and images through one check. A container whose own style sheet
 * has a float is tested for negative margins. The first negative margin found is logged with its
 * property name. Containers without a style sheet or without a float are skipped. Nothing carries
 * over between visits.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.processing.ProcessingOptions;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * Negative margins are not supported on floating containers; each one found is reported.
 */
public class FloatingContainerValidator extends StyleProcessorBase {
    private final DocumentModel document;
    private final ProcessingOptions options;

    /**
     * Both arguments are only stored; check does not read them.
     */
    public FloatingContainerValidator(DocumentModel document, ProcessingOptions options) {
        this.document = document;
        this.options = options;
    }

    @Override
    public boolean visitElement(LayoutContainer box) {
        check(box);
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        check(text);
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer image) {
        check(image);
        return true;
    }

    private void check(Container2 container) {
        ViewSource style = container.getStyleSheet();
        // Only floating containers matter, and a missing sheet means there is no float to test.
        if (style == null || !YjStyleUtils.hasFloat(style)) {
            return;
        }
        // Margins are tested in the order of ContainerUtils.MARGIN_PROPERTIES.
        for (PropertyKey margin : ContainerUtils.MARGIN_PROPERTIES) {
            if (ContainerUtils.hasNegativeProperty(style.getDescriptor(), margin)) {
                Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                LogShortcuts.log(MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT, anchor.resolve(), margin.getName());
                // Stops after the first hit, so a float with two negative margins gives a single
                // message. That message names the margin that comes first in the list.
                return;
            }
        }
    }

    /**
     * There is no end-of-run work.
     */
    @Override
    public void process() {
    }
}

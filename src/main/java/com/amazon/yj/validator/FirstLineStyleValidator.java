/*
 * Boxes, text containers and tables all go through one check. The check logs any container whose
 * content kind is not CONTENT but which still finds a first-line style property. Nothing is kept
 * between visits, so process is empty. Each visit returns true whatever it found.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * A first-line style only applies to text content; one found on any other container is reported.
 */
public class FirstLineStyleValidator extends StyleProcessorBase {

    @Override
    public boolean visitElement(LayoutContainer box) {
        // Boxes are checked the same way as text and tables.
        check(box);
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        check(text);
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder table) {
        // Tables go through the same check as well.
        check(table);
        return true;
    }

    private void check(Container2 container) {
        // Both conditions must hold: content containers may carry the style, and other containers
        // without it are fine.
        if (container.getContainerId() != ContentKind.CONTENT
                && ContainerUtils.findProperty(container, PropertyKey.YJ_FIRST_LINE_STYLE) != null) {
            // One message per offending container, anchored at its offset 0 and naming the
            // container id.
            Anchor anchor = SourceMap.getInstance().createSource(container, 0);
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_FIRST_LINE_STYLE_APPLIED_TO_NON_CONTENT_CONTAINER,
                    anchor.resolve(), String.valueOf(container.getId()));
        }
    }

    /**
     * All reporting happens during the visits.
     */
    @Override
    public void process() {
    }
}

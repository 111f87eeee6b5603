/*
 * Checks tables in two visits. For a table, its direct children are tested against the allowed
 * table part types, and the first child outside them is logged. For a text container inside a
 * table, its own style sheet is tested for negative margins and for a drop cap. Each problem found
 * is logged through one helper that anchors it at the container's offset 0. The constructor
 * arguments are stored only.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

import java.util.EnumSet;
import java.util.Set;

/**
 * Checks tables: their children must be table sections, rows or captions, and the text in them may
 * carry neither negative margins nor drop caps.
 */
public class TableValidator extends StyleProcessorBase {
    /**
     * Types allowed as direct children of a table; any other type, such as a plain box, breaks the
     * structure.
     */
    private static final Set<ElementType2> TABLE_PARTS = EnumSet.of(ElementType2.TABLE_HEADER,
            ElementType2.TABLE_BODY, ElementType2.TABLE_FOOTER, ElementType2.TABLE_CAPTION, ElementType2.TABLE_ROW);

    private final boolean stripLinks;
    private final ActivityContext context;

    public TableValidator(boolean stripLinks, ActivityContext context) {
        this.stripLinks = stripLinks;
        this.context = context;
    }

    @Override
    public boolean visitGroup(ItemHolder table) {
        // Only direct children are tested here; nested content reaches visitLink separately.
        for (Container2 child : table.getChildren2()) {
            if (!TABLE_PARTS.contains(child.getContainerType())) {
                report(MessageCode.YJ_VALIDATOR_TABLE_UNSUPPORTED_STRUCTURE, child, String.valueOf(child.getContainerType()));
                // Stops at the first bad child, so a table gives at most one structure message,
                // naming that child's type.
                break;
            }
        }
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        ViewSource style = text.getStyleSheet();
        // Text without its own style sheet, or not under a TABLE at any depth, is left alone.
        if (style == null || !ContainerUtils.hasAncestorOfType(text, ElementType2.TABLE)) {
            return true;
        }
        for (PropertyKey margin : ContainerUtils.MARGIN_PROPERTIES) {
            if (ContainerUtils.hasNegativeProperty(style.getDescriptor(), margin)) {
                report(MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE, text, margin.getName());
                // Only the first negative margin, in MARGIN_PROPERTIES order, is logged.
                break;
            }
        }
        // Tested separately from the margins, so one text can give both a margin message and a
        // drop-cap message.
        if (style.getDescriptor().hasProperty(PropertyKey.DROPCAP_LINES)) {
            report(MessageCode.YJ_VALIDATOR_DROP_CAP_NOT_SUPPORTED_IN_TABLE, text, String.valueOf(text.getId()));
        }
        return true;
    }

    /**
     * The detail string is whatever the caller passes: a type, a property name or an id.
     */
    private void report(MessageCode code, Container2 container, String detail) {
        Anchor anchor = SourceMap.getInstance().createSource(container, 0);
        LogShortcuts.log(code, anchor.resolve(), detail);
    }

    /**
     * All checks run during the visits.
     */
    @Override
    public void process() {
    }
}

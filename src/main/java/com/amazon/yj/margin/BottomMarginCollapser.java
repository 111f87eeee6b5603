/*
 * Folds the block-end margin of a container that ContainerStyleUtils.isCollapsibleEmptyText
 * accepts into its block-start margin, so the empty block carries one merged margin. The merged
 * value goes on the block-start key of a rebuilt style, and the block-end key is removed. A
 * container with no style is left unchanged.
 */
package com.amazon.yj.margin;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.optimiser.ContainerStyleUtils;
import com.amazon.yj.optimiser.LayoutInput;
import com.amazon.yj.style.merger.key.ComputedStyle;

public class BottomMarginCollapser
{
    private final Container2 container;
    private final LayoutInput context;
    private final ComputedStyle styleMerger;
    private final WritingMode startContext;
    private final Direction endContext;

    public BottomMarginCollapser(Container2 container, ComputedStyle styleMerger, LayoutInput context)
    {
        this.container = container;
        this.context = context;
        this.styleMerger = styleMerger;
        // Writing mode and direction come from the parent, not the container, and they decide
        // which physical keys the logical block margins resolve to.
        this.startContext = ContainerUtils.getWritingMode(container.getParent(), context.getDocument());
        this.endContext = ContainerUtils.getDirection(container.getParent(), context.getDocument());
    }

    public void collapse() throws CheckedLoggingException
    {
        if (ContainerStyleUtils.isCollapsibleEmptyText(container, context.getDocument()))
        {
            ViewSource source = container.getStyleSheet();

            if (source == null)
            {
                return;
            }

            PropertyKey marginBlockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, startContext,
                    endContext);
            PropertyKey marginBlockEnd = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, startContext, endContext);

            PropertyValue2 blockStart = source.getDescriptor().getProperty(marginBlockStart);
            PropertyValue2 blockEnd = source.getDescriptor().getProperty(marginBlockEnd);
            // Both margins must be set; if only one is set, the style stays as it is.
            if (blockStart != null && blockEnd != null)
            {
                PropertyValue2 value = ContainerStyleUtils.mergeMargins(marginBlockStart, blockStart, blockEnd, styleMerger, styleMerger, false,
                        context.getDocument(), context.getMode(), container);
                // The edits go to the style returned by buildContainerStyle, and the container
                // receives the adapter's cached equivalent of it.
                ViewSource newSource = ContainerStyleUtils.buildContainerStyle(source, context.getDocument(), context.getAdapter());
                newSource.getDescriptor().removeProperty(marginBlockEnd);
                newSource.getDescriptor().setProperty(marginBlockStart, value);
                container.setStyleSheet(context.getAdapter().getCachedStyle(newSource));
            }
        }
    }
}

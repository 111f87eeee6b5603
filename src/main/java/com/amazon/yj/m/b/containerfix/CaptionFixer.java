package com.amazon.yj.m.b.containerfix;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.model.convert.ContainerTraversal;
import com.amazon.yj.merge.callbacks.NodeVisitor2;

import java.util.List;

/**
 * This class performs the table caption related fixes.<br>
 *
 *<Workflow>
 *This class performs the following fixes on the caption of a table. <br/>
 *1). validate caption side of the caption and the table <br/>
 *1.a). If the caption side is bottom then move the caption container after the table body or footer <br/>
 *1.b). Otherwise move the caption container to the front if it is not the first visible child.<br/>
 *2). Center the text alignment of the caption<br/>
 *</Workflow>
 */

public class CaptionFixer implements NodeVisitor2 {
    private final Logger2 log = MessageLoaderFactory.getInstance();

    private final TableContext context;
    private static final String CENTER = "center";

    public CaptionFixer(TableContext context) {
        this.context = context;

    }

    @Override
    public void visit(Container2 tableContainer) {
        // The first visible child is taken as the caption. Without a visible child there is
        // nothing to place or center.
        Container2 captionContainer = ContainerTraversal.getFirstVisibleChild(tableContainer);
        if (captionContainer == null) {
            return;
        }
        ViewSource captionComputed = captionContainer.getStyleSheet();
        ViewSource tableComputed = tableContainer.getStyleSheet();
        // A bottom caption side on either the caption's style or the table's style is enough. A
        // missing style counts as not bottom.
        if (isCaptionBottom(captionComputed) || isCaptionBottom(tableComputed)) {
            moveCaptionAfterBody(tableContainer, captionContainer);
        } else {
            placeTopCaption(tableContainer, captionContainer);
        }
        // The caption is centered whichever way it was placed.
        centerCaption(captionContainer);
    }

    /*
     * Center the text contents of the caption, unless it already has a text alignment
     */
    private void centerCaption(Container2 captionContainer) {
        // Alignment is added only when the caption has no style or its style lacks a text
        // alignment, so an existing alignment is kept. The new style goes through the style cache
        // before it is set.
        if (captionContainer.getStyleSheet() == null 
                        || !captionContainer.getStyleSheet().getDescriptor().hasProperty(PropertyKey.TEXT_ALIGNMENT)) {
            ViewSource caption = YjStyleUtils.createStyleWithDefaultName(captionContainer.getStyleSheet(),
                            context.getDocument());
            PropertyValue2 value = context.getDocument().getValueFactory().createString(CENTER);
            caption.getDescriptor().setProperty(PropertyKey.TEXT_ALIGNMENT, value);
            captionContainer.setStyleSheet(context.getStyles().getCachedStyle(caption));
        }
    }

    /*
     * Returns the index of the last table body or table footer child, or -1 if there is none.
     */
    private int findTableBodyIndex(Container2 tableContainer) {
        List<Container2> children = tableContainer.getChildren();
        // Scans from the end, so the last body or footer wins. For example, children [head, body,
        // body, footer, note] give 3.
        for (int index = tableContainer.getChildCount() - 1; index >= 0; index--) {
            if (children.get(index).getContainerType() == ElementType2.TABLE_BODY
                            || children.get(index).getContainerType() == ElementType2.TABLE_FOOTER) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Checks whether the caption side is bottom or not
     */
    private boolean isCaptionBottom(ViewSource computed) {
        if (computed == null) {
            return false;
        }
        PropertyMap tStyle = computed.getDescriptor();
        if (!tStyle.hasProperty(PropertyKey.CAPTION_SIDE)) {
            return false;
        }
        // The value is trimmed and compared ignoring case, so " Bottom " counts as bottom.
        String captionside = tStyle.getProperty(PropertyKey.CAPTION_SIDE).getString().trim();
        if (!captionside.equalsIgnoreCase("bottom")) {
            return false;
        }
        return true;
    }

    /**
     *Moves the caption container after the table body
     */
    private void moveCaptionAfterBody(Container2 tableContainer, Container2 captionContainer) {
        log.log(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                        "Table caption has caption side as bottom. Hence moving the caption container after"
                                        + " Table body container.");
        // Moving the caption after the table body
        tableContainer.removeChild(captionContainer); // Need to remove before inserting.

        // The index is computed after the caption was removed, so it refers to the shortened list.
        // With no body or footer it is -1, and the caption lands at index 0 or is appended to an
        // empty table.
        int bodyIndex = findTableBodyIndex(tableContainer);
        // If the target equals the child count, it is appended instead. For example, [head, body]
        // gives body index 1 and target 2, which is appended.
        if (bodyIndex + 1 < tableContainer.getChildCount()) {
            tableContainer.insertChild(captionContainer, bodyIndex + 1);
        } else {
            tableContainer.appendChild(captionContainer);
        }
    }

    /**
     *Moves the caption container to the front if it is not the first visible child of the table.
     */
    private void placeTopCaption(Container2 tableContainer, Container2 captionContainer) {
        log.log(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                        "This is a top table caption. Checking and moving the container appropriately");
        // This compares the index of the first visible child. When invisible children come before
        // the caption, the caption is moved to index 0, ahead of them.
        if (ContainerTraversal.getFirstVisibleIndex(tableContainer) != 0) {
            tableContainer.removeChild(captionContainer); // Need to remove before inserting.
            tableContainer.insertChild(captionContainer, 0);
        }
    }
}

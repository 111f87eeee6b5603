/*
 * Chooses the post-processor for a node from its ruby status, its layout attributes and its
 * display value, or returns null when the node should be left alone. Ruby content goes to inline
 * simplification first. Without layout attributes, only inline tables and inline blocks are
 * converted. Otherwise the display value or float must qualify, and the layout picks the block,
 * inline, list or table processor.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.error.CheckedLoggingException;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class SimplifierFactory {

    private SimplifierFactory() {
    }

    public static PostProcessor create(SimplifierInput context) throws CheckedLoggingException {
        StyledNode styledNode = new StyledNode(context.getNode());
        // Ruby content goes inline unless the layout is already INLINE; a null style also counts
        // as not inline.
        if ((context.getStyle() == null || context.getStyle().getLayout() != RenderLayout.INLINE) &&
                isInlineContent(styledNode)) {
            return new InlineSimplifier(context.getContext());
        }

        // Without layout attributes, only inline tables and inline blocks get a converter; every
        // other node gets null.
        if (context.getStyle() == null) {
            if (HtmlStyles.isInlineTable(styledNode) ||
                    HtmlStyles.isInlineBlock(styledNode)) {
                return new InlineTableConverter();
            }
            return null;
        }
        RenderLayout layout = context.getStyle().getLayout();
        Set<String> blockContentTypes = new HashSet<>();
        blockContentTypes.add("inline-block");
        blockContentTypes.add("table-cell");
        blockContentTypes.add("table-row");
        blockContentTypes.add("table");
        blockContentTypes.add("inline-table");
        blockContentTypes.add("table-row-group");
        blockContentTypes.add("table-header-group");


        Set<String> anchorRelativeTypes = new HashSet<>();
        anchorRelativeTypes.add("table-cell");
        anchorRelativeTypes.add("table-row");
        anchorRelativeTypes.add("inline-table");
        String displayStyle = styledNode.getStyleMap().get("display");

        // A real table element whose display is table-cell, table-row or inline-table is skipped
        // unless the layout is BLOCK.
        if ("table".equals(styledNode.getTagName().toLowerCase(Locale.ENGLISH)) &&
                anchorRelativeTypes.contains(displayStyle) &&
                layout != RenderLayout.BLOCK) {
            return null;
        }

        //inline-block nested in inline-block is not simplified
        if (HtmlStyles.isInlineBlockNested(styledNode)) {
            return null;
        }

        // The node must have one of the listed display values or be floated; a missing display
        // value counts as not listed.
        if (!blockContentTypes.contains(displayStyle) &&
                !HtmlStyles.isFloated(styledNode)) {
            return null;
        }

        // Any layout other than these four returns null.
        if (layout == RenderLayout.BLOCK) {
            return new TableToBlockConverter(context.getContext());
        }
        if (layout == RenderLayout.INLINE) {
            return new InlineSimplifier(context.getContext());
        }
        if (layout == RenderLayout.LIST) {
            return new ListSimplifier(context.getStyle(), context.getContext());
        }
        if (layout == RenderLayout.TABLE) {
            return new TableSimplifier(context.getStyle(), context.getContext());
        }
        return null;
    }

    /**
     * True for a ruby node, a ruby base, or a node whose parent is a ruby base; the parent check
     * runs only when the node is non-null.
     */
    private static boolean isInlineContent(StyledNode styledNode) {
        if (styledNode == null) {
            return false;
        }
        if (HtmlStyles.isRuby(styledNode)) {
            return true;
        } else if (HtmlStyles.isRubyBase(styledNode) || (styledNode.getNode() != null && HtmlStyles.isRubyBase(styledNode.parent()))) {
            return true;
        }
        return false;
    }
}

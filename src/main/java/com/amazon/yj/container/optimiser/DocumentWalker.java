/*
 * Walks the direct children of a root container in order and tidies them for layout: content lists
 * are detached and run through margin collapse, mergeable empty content is dropped, and everything
 * else is left in place. processDocument keeps a running position that processBlock advances by
 * the count it returns, so each later child is handled at the position its predecessors leave
 * behind.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.style.merger.key.ComputedStyle;

import java.util.ArrayList;
import java.util.List;

public class DocumentWalker
{

    public static void processDocument(Container2 root, LayoutContext context,
        ComputedStyle defaultStyle) throws CheckedLoggingException
    {
        // A null root or context means there is nothing to process.
        if (null == root || null == context){
            return;
        }
        // running position of the current child within root
        int lowerBounds = 0;

        // Iterates a copy because processBlock removes children from root during the loop.
        List<Container2> children = new ArrayList<Container2>(root.getChildren2());
        for (Container2 child : children) {

            WritingMode mode = ContainerUtils.getWritingMode(root, context.getDocument());
            int offset = processBlock(child, root, defaultStyle, context, mode, lowerBounds);
            lowerBounds += offset;
        }
    }

    private static int processBlock(Container2 child, Container2 root, ComputedStyle defaultStyle,
                             LayoutContext context, WritingMode mode, int initial
    ) throws CheckedLoggingException {

        if (child.getContainerId() == ContentKind.CONTENT_LIST){
            ViewSource source = child.getStyleSheet();
            root.removeChild(child);
            int offset = MarginCollapseHelper.computeMarginCollapse(child,source,initial,root,defaultStyle,context,mode);
            // A content list that collapses to nothing but is still referenced by the position map
            // goes back at its position, so the mapping keeps a target; it then counts as one
            // slot.
            if (offset == 0 && context.getPositionMap().containsContainer(child)) {
                MarginCollapseHelper.relocateChild(root, child, initial);
                return 1;
            }
            return  offset;
        } else if (child.getContainerId()==ContentKind.EMPTY){
            //squeeze out unnecessary empty contents
            if (MarginCollapseHelper.isMergeableText(child,context)){
                root.removeChild(child);
                return 0;
            }
        }
        // Untouched children keep one slot each; for example, two plain children move the position
        // from 0 to 2.
        return 1;
    }

}

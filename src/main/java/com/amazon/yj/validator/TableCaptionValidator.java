/*
 * Reports groups found while a table caption is open, except groups marked as table nodes by the
 * isAmznTableNode property. The insideCaption flag is set when visitLink meets a caption link and
 * cleared when canVisitLink meets one. Which groups count as inside a caption therefore depends on
 * the order in which the traversal calls those two methods.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * Validator class to detect table elements inside captions
 */
public class TableCaptionValidator extends StyleProcessorBase {

    private boolean insideCaption = false;
    
    public  TableCaptionValidator () {}
    
    @Override
    public boolean visitGroup(ItemHolder container) {
        if (!insideCaption) return true;
        
        // Groups whose attributed text carries the isAmznTableNode property are let through; a
        // group with no attributed text at all is reported.
        if (isAmznTable(container)) return true;
        
        Anchor anchor = SourceMap.getInstance().createSource(container, 0);
        LogShortcuts.log(MessageCode.YJ_VALIDATOR_TABLE_NOT_SUPPORTED_INSIDE_TABLE_CAPTION, anchor.resolve(), new String[] {});
        
        return true;
    }

    private boolean isAmznTable(ItemHolder container) {
        return container.getAttributedText() != null  && container.getAttributedText().getProperty("isAmznTableNode") != null;
    }
    
    @Override
    public boolean visitLink(ScrollableContainer link) {
        if (ContainerUtils.isTableCaption(link))
            insideCaption = true;
        
        return true;
    }
    
    @Override
    public boolean canVisitLink(ScrollableContainer link) {
        if (ContainerUtils.isTableCaption(link))
            insideCaption = false;
        
        return true;
    }
    
    @Override
    public void process() throws CheckedLoggingException {}
}

/*
 * Hides an element when its clip style marks it as hidden. Only apply does any work;
 * beforeChildren and afterChildren are empty. apply reads the node's "clip" style and passes it to
 * isClipHidden. That check parses the value with RectValue and asks isUniform. When the check
 * holds, apply logs the source id, sets display to none in the node's style map and calls
 * applyToElement. DocumentWalker adds this processor to the style pass only when the reader
 * settings report a Latin fallback.
 */
package com.amazon.adapter.render;

import com.amazon.adapter.common.model.RectValue;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Hides an element whose 'clip' value hides it, by setting its display property to none.
 */

public class ClipStyleProcessor implements StyleProcessor
{

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /*
     * (non-Javadoc)
     * @see com.amazon.adapter.render.StyleProcessor#beforeChildren(com.amazon.adapter.html.style.StyledNode)
     */
    @Override
    public void beforeChildren(StyledNode styledNode) throws CheckedLoggingException
    {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.adapter.render.StyleProcessor#afterChildren(com.amazon.adapter.html.style.StyledNode)
     */
    @Override
    public void afterChildren(StyledNode styledNode) throws CheckedLoggingException
    {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.adapter.render.StyleProcessor#apply(com.amazon.adapter.html.style.StyledNode)
     */
    @Override
    public void apply(StyledNode styledNode) throws CheckedLoggingException
    {
        if (styledNode == null) {
            return;
        }

        // A missing or blank clip value returns early and leaves the node unchanged; isBlank also
        // treats null as blank.
        String clipRectValue = styledNode.getStyle("clip");
        if (StringUtils.isBlank(clipRectValue)) {
            return;
        }
        if (isClipHidden(clipRectValue)) {
            //Hide the element by updating its display to none
            logger.logFormatted(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Updating the display property to none for the following Element as the clip value is set to hide the element. Src Id " + HtmlStyles.getSourceId(styledNode));
            // The style map is changed first, and applyToElement is called after it so that call
            // sees display set to none.
            styledNode.getStyleMap().put("display", "none");
            styledNode.applyToElement();
        }
    }

    /**
     * A value that parseRect cannot read counts as not hidden, so a bad clip never hides an
     * element.
     */
    private boolean isClipHidden(String clipRect) {
        RectValue clipVal = new RectValue();
        if (clipVal.parseRect(clipRect)) {
            if (clipVal.isUniform()) {
                return true;
            }
        }
        return false;
    }
}

package com.amazon.yj.fixer.style;

import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.style.StyleEvent;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.lang.LanguageGroups;

import org.apache.commons.lang3.Validate;

/**
 * Helper class with methods that can be used to apply styles on a content range.
 *
 */
public class StyleHelper
{
    /**
     * Applies a style or anchor on the content range inclusive of the start and end indices.
     * 
     * @param contentStr Content String on which the style or anchor will be applied.
     * @param start Start Index for the style or anchor.
     * @param end End Index for the style or anchor.
     * @param style Style to be applied on the content range.
     * @param anchor Anchor to be applied on the content range.
     * @return View State for the content range if the start index is not greater than the end index,
     * null otherwise. An empty style event is returned if the interval is invalid.
     */
    public static ViewState applyStyleRange(TextHolder contentStr, int start, int end,
                                            ViewSource style, Anchor anchor)
            throws CheckedLoggingException
    {
        // A start past the end is treated as an empty range and gives null before any argument is
        // checked, so a null contentStr is accepted in that case.
        ViewState currentState = null;
        
        if (start > end)
        {
            return currentState;
        }
        Validate.notNull(contentStr, "Text Content cannot be null");
        // At least one of style and anchor must be given, since a range with neither would change
        // nothing.
        Validate.isTrue((style != null || anchor != null), "Either one of Style or Anchor should be not null for a style event.");
        currentState = null;
        try
        {
            // The length is end - start + 1 because both ends are inclusive; start 2 and end 5
            // give a length of 4.
            currentState = contentStr.getStyleRange(start, end - start + 1, true);
        }
        catch (DocumentRuntimeException e)
        {
            // The source location points at offset 0 of the text, not at the bad range, so the log
            // names the text only.
            com.amazon.anchor.Anchor invalidAnchor = SourceMap.getInstance().createSource(contentStr, 0);
            LogUtil.log(MessageCode.YJ_CHARACTER_FIXER_INVALID_INTERVAL_FOR_STYLE_EVENT, invalidAnchor.resolve(),
                    new String[0]);
            
            // A StyleEvent at -1, -1 with an empty property map tells the caller the interval was
            // rejected; callers must check for it as well as for null.
            return new StyleEvent(-1, -1, new PropertyMapImpl());
        }
        if (style != null)
        {
            currentState.setSource(style);
        }
        if (anchor != null)
        {
            currentState.setAnchor(anchor);
        }
        return currentState;
    }
    
    /**
     * Returns true if the language attribute present in the metadata is accepted by
     * {@code LanguageGroups.isInFirstGroup}.
     * 
     * @param document
     *            the DocumentModel is used to get the language property
     * @return true if the language attribute present in the metadata is accepted by
     *     {@code LanguageGroups.isInFirstGroup}.
     */
    public static boolean hasLanguageAttribute(DocumentModel document)
    {
        // A missing language property gives false rather than failing.
        PropertyValue2 propVal = document.getMetadata().getProperty(PropertyKey.LANGUAGE);
        if (propVal != null && LanguageGroups.isInFirstGroup(propVal.getString()))
        {
            return true;
        }
        return false;
    }
}

/*
 * Turns the value of one float style on a node into a navigation entry for the target container,
 * recorded through the story context's nav entry collector. "top" and "bottom" add an entry with
 * the float-top or float-bottom context type, and any other value is only logged as unsupported.
 */
package com.amazon.adapter.common.floatstyle;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

import java.util.Locale;

/**
 * Parses Float style properties and converts them to format's styles
 */
public class FloatStyleHandler implements StyleHandler {

    private final RenderContext styleContext;

    private final Container2 element;

    private final StyledNode node;

    public FloatStyleHandler(RenderContext styleContext, Container2 target, StyledNode node) {
        this.styleContext = styleContext;
        this.element = target;
        this.node = node;
    }

    @Override
    public void apply(String value) throws CheckedLoggingException {

        // Lowercasing with a fixed locale lets "TOP" or "Bottom" match the cases below whatever
        // the default locale is; a null value fails here with a NullPointerException.
        value = value.toLowerCase(Locale.ENGLISH);
        switch (value) {
            case "top": {
                styleContext.getStoryContext().getNavEntryCollector().addEntry(element, ContextType.CONTEXT_TYPE_FLOAT_TOP, node);
                break;
            }
            case "bottom": {
                styleContext.getStoryContext().getNavEntryCollector().addEntry(element, ContextType.CONTEXT_TYPE_FLOAT_BOTTOM, node);
                break;
            }
            default: {
                // The log arguments are an empty first slot, the style name and the rejected
                // value.
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE,
                        new String[] { "", "-amzn-float", value });
                break;
            }
        }
    }
}

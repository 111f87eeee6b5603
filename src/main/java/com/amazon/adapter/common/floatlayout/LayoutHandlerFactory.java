package com.amazon.adapter.common.floatlayout;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Factory and main entry point for invoking the specific floating element handling strategy for a particular binding.
 * The float element handling depends on the context type of the binding.
 *
 */
public class LayoutHandlerFactory {

    /**
     * Public entry point for layout handler.
     *
     * @param binding
     * @param table
     * @param context
     * @param mainStorylineCopy
     * @return the created section items
     * @throws CheckedLoggingException
     */
    public static List<SectionItem> dispatchLayout(PageTemplateBinding binding, ContentNode table,
            RenderContext context, Container2 mainStorylineCopy) throws CheckedLoggingException {
        // Precondition: binding has a non-null context type, since info.getValue() is called while
        // building the message.
        ContextType info = binding.getContextType();
        LayoutHandler handler = createHandler(info, context);
        // Unsupported context types fail here with IllegalArgumentException before any layout work
        // is done.
        Validate.notNull(handler, "Unsuported context info " + info.getValue());
        return handler.layout(binding, table, mainStorylineCopy);
    }

    /**
     * Top and bottom floats get a float container handler, full page elements get a full page handler. Any other
     * context type has no handler.
     *
     * @param info
     * @param context
     * @return the handler, or null if the context type is not supported
     */
    private static LayoutHandler createHandler(ContextType info, RenderContext context) {
        // A new handler is made on every call, which matters because FloatContainerHandler keeps
        // per-call float side state.
        if (info.compareTo(ContextType.CONTEXT_TYPE_FLOAT_TOP) == 0
                || info.compareTo(ContextType.CONTEXT_TYPE_FLOAT_BOTTOM) == 0) {
            return new FloatContainerHandler(context);
        } else if (info.compareTo(ContextType.CONTEXT_TYPE_FULL_PAGE) == 0) {
            return new FullPageLayoutHandler(context);
        }
        return null;
    }
}

package com.amazon.adapter.common.floatlayout;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Creates the appropriate strategy for handling any styles that are in the scope of the task presented in the element
 * processor.
 */
public class ElementProcessorFactory {

    /**
     * Public entry point for the factory. Returns a float processor if the node has a float or -amzn-float style.
     *
     * @param context
     * @param htmlStyledNode
     * @return the processor, or null if none applies
     * @throws CheckedLoggingException
     */
    public static ElementProcessor createProcessor(RenderContext context, StyledNode htmlStyledNode)
            throws CheckedLoggingException {
        Map<?, ?> props = htmlStyledNode.getStyleMap();
        Validate.notNull(props, " Page Element Style Value cannot be null");
        if (props.containsKey("-amzn-float") || props.containsKey("float")) {
            return new FloatStyleProcessor(context, htmlStyledNode);
        }
        return null;
    }
}

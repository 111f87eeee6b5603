/*
 * Block handler that always uses a layout container and, before the inherited processDone, copies
 * the computed inline size into the element's declared style. That order lets layoutBox convert
 * the size like any declared property. The copy happens only with custom layout enabled, and only
 * when the mapped CSS property is not already declared and the element is not absolutely
 * positioned. checkFitWidth runs after the inherited layout.
 */
package com.amazon.adapter.common.transform2;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;

/**
 * Block handler that writes the computed inline size of the element into its
 * style and lays it out in a layout container.
 */
public class InlineSizeHandler extends BlockElementHandler {
    private static final Logger log = MessageLoaderFactory.getInstance();

    public InlineSizeHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
    }

    /**
     * Add inline-size to the node if not already present.
     */
    private void addInlineSize() throws CheckedLoggingException {
        // Without custom layout, the style map is left untouched.
        if (!getBookState().getReaderSettings().isCustomLayout()) {
            return;
        }

        Map<String, String> style = element.getStyleMap();
        Container2 container = getContainer();
        final DocumentModel model = getBookState().getDocumentHandle();
        WritingMode writingMode = ContainerUtils.getWritingMode(container, model);
        Direction direction = ContainerUtils.getDirection(container, model);

        // The container's writing mode and direction choose the physical key. In CSS terms, inline
        // size is the width in horizontal writing modes and the height in vertical ones.
        PropertyKey key = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction);

        String cssProperty = null;
        try {
            // A mapping failure is rethrown as a CheckedLoggingException that names the key.
            cssProperty = HtmlMapper.getInstance().getCssProperty((key));
        } catch (MappingException2 e) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, e, "Error mapping inline size in YJ to CSS property. Size Key:" + key.getName());
        }

        // Validate.notNull throws IllegalArgumentException when no CSS property was mapped.
        Validate.notNull(cssProperty);

        if (style.containsKey(cssProperty)) {
            // if the property is already explicitly set, leave it as it is.
            return;
        }

        // The position test ignores case, so "Absolute" also skips the copy.
        if (style.containsKey("position")) {
            if ("absolute".equalsIgnoreCase(style.get("position"))) {
                // absolutely positioned elements are left as they are
                return;
            }
        }

        String inlineSizeVal = element.getComputedStyleMap().get(cssProperty);

        // A blank computed value throws IllegalArgumentException, so every element reaching this
        // point must have a computed inline size.
        Validate.isTrue(!StringUtils.isBlank(inlineSizeVal), "computed width cannot be blank");

        // update element style map.
        style.put(cssProperty, inlineSizeVal);

        // Logs the container's timestamp together with the value that was added.
        log.log(MessageCode.YJ_ADAPTER_WIDTH_ADDED_TO_BOX_CONTAINER,
                String.valueOf(getFirstContainerEntry().getKey().getTimestamp()), inlineSizeVal);

    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // The size has to be in the style map before super.processDone runs layoutBox, and
        // checkFitWidth reads the result afterwards.
        addInlineSize();
        super.processDone();
        checkFitWidth();
    }

    @Override
    protected void createContainer() {
        // Unlike the base handler, this ignores isContainerType and always stores a layout
        // container at index 0.
        LayoutContainer box = getBookState().getBookFactory().createLayoutContainer();
        containers.put(box, 0);
    }

}

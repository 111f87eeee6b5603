/*
 * Converts an element matching the inline-block-to-block pattern into a block. processDone forces
 * display to block before the inherited processing runs. It then sets the container's box
 * alignment from the parent's text-align and marks the container to fit its width. The constructor
 * throws IllegalArgumentException for elements that do not match the pattern.
 */
package com.amazon.adapter.common.transform2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.YjStyleUtils;

public class InlineBlockTransformer extends InlineSizeHandler {
    /**
     * Read from the computed style map; when the key is absent, no alignment is applied.
     */
    private static final String PARENT_TEXT_ALIGN_KEY = "parent_text_align"; // expected to be populated in ComputedStyleMap
    /**
     * Only these values are accepted. Any other text-align, such as justify, makes setBoxAlign
     * throw.
     */
    private static final Set<String> ALLOWED_TEXT_ALIGNS =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("left", "right", "center")));

    public InlineBlockTransformer(StyledNode element, NodeRendererFactory rendererFactory,
            RenderContext context) throws CheckedLoggingException {
        super(element, rendererFactory, context);
        Validate.isTrue(HtmlStyles.isInlineBlockToBlockPattern(element), "This Transformer should not be called for a sibling use-case.");
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // Set before super.processDone so that the inherited processing sees the element as a
        // block.
        element.getStyleMap().put("display", "block");
        super.processDone();
        applyParentTextAlign();
        markFitWidth();
    }
    
    /**
     * Builds on a copy of firstLineBox when one exists, or else on a new style named after
     * createCharStyle. The cached result becomes both the container's style and the new
     * firstLineBox. For example, a parent_text_align of "center" gives a BOX_ALIGN of "center".
     */
    private void applyParentTextAlign() throws CheckedLoggingException {
        ViewSource style = null;
        if (!element.getComputedStyleMap().containsKey(PARENT_TEXT_ALIGN_KEY)) {
            return;
        }
        String textAlign = element.getComputedStyleMap().get(PARENT_TEXT_ALIGN_KEY);
        if (firstLineBox == null) {
            style = getBookState().getBookFactory().createStyle(createCharStyle().toString());
        } else {
            style = YjStyleUtils.createStyleWithDefaultName(firstLineBox, getBookState().getDocumentHandle());
        }
        
        setBoxAlign(style, textAlign);
        style = getBookState().getStyleCacheManager().getCachedStyle(style);
        getContainer().setStyle(style);
        firstLineBox = style;
    }

    private void setBoxAlign(ViewSource style, String textAlign) {
        Validate.notNull(style, "KFX Style cannot be null.");
        Validate.notBlank(textAlign, "KFX Style cannot be null.");
        Validate.isTrue(ALLOWED_TEXT_ALIGNS.contains(textAlign), "Unsupport text-align value for inline-block conversion " + textAlign);
        PropertyMap descriptor = style.getDescriptor();
        PropertyValue2 textAlignVal = getBookState().getValueFactory().createString(textAlign);
        descriptor.setProperty(PropertyKey.BOX_ALIGN, textAlignVal);
    }

    /**
     * Sets FIT_WIDTH to true on the container's debug info, not on its style.
     */
    private void markFitWidth() {
        PropertyValue2 value = getBookState().getValueFactory().createBooleanValue(true);
        getContainer().getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, value);
    }

}

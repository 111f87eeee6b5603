/*
 * Rewrites the given property as BOX_ALIGN for image, audio and video children, and for boxes
 * marked as added SVG boxes. Any other container gets the property back unchanged. For a
 * qualifying container, a first value of "justify" drops the property by returning null.
 */
package com.amazon.yj.style.merger.strategies;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import org.apache.commons.lang3.Validate;

public class BoxAlignConverter implements PropertyConverter {

    private final ValueFactory context;

    public BoxAlignConverter(ValueFactory previousContext) {
        this.context = previousContext;
    }

    /**
     * Callers must handle three outcomes: the input unchanged, null, or a new BOX_ALIGN property
     * that shares the input's value list.
     */
    @Override
    public StyledProperty convert(StyledProperty yjspec, ChildInfo containerInfo, WritingMode writingMode) {

        Validate.notNull(yjspec, "YJProperty for the style cannot be null");
        Validate.notNull(containerInfo, "Child container info cannot be null");

        if (!shouldAlign(containerInfo)) {
            return yjspec;
        }

        // Only the first value is checked, so the value list must not be empty when the container
        // qualifies.
        if ("justify".equals(yjspec.getValues().get(0).getString())) {
            return null;
        }

        return new StyledProperty(PropertyKey.BOX_ALIGN, yjspec.getValues());

    }

    /**
     * A BOX qualifies only when its attributed text carries Amzn-Added-SVG-Box with a true
     * boolean. A missing attribute or missing text counts as false.
     */
    private boolean shouldAlign(ChildInfo containerInfo) {

        Validate.notNull(containerInfo, "Child container info cannot be null");
        PropertyValue2 svgBox = null;
        AttributedText containerInfoAttrs = containerInfo.getContainerInfo();
        if (containerInfoAttrs != null) {
            svgBox = containerInfoAttrs.getProperty("Amzn-Added-SVG-Box");
        }
        return ElementType2.IMAGE.equals(containerInfo.getChildType())
                || ElementType2.AUDIO.equals(containerInfo.getChildType())
                || ElementType2.VIDEO.equals(containerInfo.getChildType())
                || (ElementType2.BOX.equals(containerInfo.getChildType()) && svgBox != null && svgBox
                        .getBoolean());
    }


}

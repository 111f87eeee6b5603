/*
 * Decides what happens to a property for a child container. For a qualifying image it becomes the
 * physical inline-start margin. For other qualifying containers it is kept as is. For everything
 * else it is dropped by returning null.
 */
package com.amazon.yj.style.merger.strategies;

import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import org.apache.commons.lang3.Validate;

public class ImageMarginConverter implements PropertyConverter {

    @Override
    public StyledProperty convert(StyledProperty yjspec, ChildInfo containerInfo, WritingMode writingMode) {
        Validate.notNull(yjspec, "YJProperty for the style cannot be null");
        Validate.notNull(containerInfo, "Child container info cannot be null");

        // && binds tighter than ||, so a root container always qualifies, and any other container
        // must be a CONTENT_LIST with a text, box, list or list-item type. A non-root IMAGE never
        // passes isListOrText, so only root images reach the margin branch.
        if (containerInfo.isRoot() || ContentKind.CONTENT_LIST.equals(containerInfo.getContentType())
                && isListOrText(containerInfo)) {
            if (ElementType2.IMAGE.equals(containerInfo.getChildType())) {
                // The physical side comes from writingMode with the direction fixed at left to
                // right. The values carry over unchanged.
                return new StyledProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START,
                        writingMode, Direction.LEFT_TO_RIGHT), yjspec.getValues());
            } else {
                return yjspec;
            }
        } else {
            // null tells the caller to drop the property.
            return null;
        }
    }

    private boolean isListOrText(ChildInfo containerInfo) {
        return ElementType2.TEXT.equals(containerInfo.getChildType())
                || ElementType2.BOX.equals(containerInfo.getChildType())
                || ElementType2.LIST.equals(containerInfo.getChildType())
                || ElementType2.LIST_ITEM.equals(containerInfo.getChildType());
    }
}

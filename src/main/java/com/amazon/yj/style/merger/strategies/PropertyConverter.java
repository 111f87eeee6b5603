/*
 * Strategy for rewriting one styled property for a given child container and writing mode. Both
 * implementations here return null to drop the property.
 */
package com.amazon.yj.style.merger.strategies;

import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

public interface PropertyConverter
{
    StyledProperty convert(StyledProperty yjPropertyObject,
            ChildInfo containerInfo, WritingMode writingMode);

}
